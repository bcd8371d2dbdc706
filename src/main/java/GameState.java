/**
 * Holds one body's physics state: position, velocity, acceleration, force and torque vectors,
 * inertia and rotation matrices, an orientation quaternion, and integer mass, radius and state
 * fields. The constructor allocates every vector, matrix and quaternion once, and reset() then
 * clears those same objects in place, so an instance can be reused without new allocations.
 */
final class GameState {

    public Vec3 position;
    public Vec3 velocity;
    public Vec3 localVelocity;
    public Vec3 linearAcceleration;
    public Vec3 angularAcceleration;
    /**
     * Ints rather than floats; all three start at zero and reset() sets them back to zero.
     */
    public int mass = 0;
    public int radius = 0;
    public int state = 0;
    public Matrix3 inertia;
    public Matrix3 inverseInertia;
    public Matrix3 worldInverseInertia;
    public Matrix3 rotationMatrix;
    public Quaternion orientation;
    public Vec3 angularVelocity;
    public Vec3 eulerAngles;
    public Vec3 force;
    public Vec3 torque;
    public Vec3 worldAngularVelocity;
    public Vec3 worldAngularAcceleration;

    public GameState() {
        position = new Vec3(0, 0, 0);
        velocity = new Vec3(0, 0, 0);
        localVelocity = new Vec3(0, 0, 0);
        linearAcceleration = new Vec3(0, 0, 0);
        angularAcceleration = new Vec3(0, 0, 0);
        angularVelocity = new Vec3(0, 0, 0);
        eulerAngles = new Vec3(0, 0, 0);
        inertia = new Matrix3();
        inverseInertia = new Matrix3();
        worldInverseInertia = new Matrix3();
        rotationMatrix = new Matrix3();
        worldAngularVelocity = new Vec3(0, 0, 0);
        worldAngularAcceleration = new Vec3(0, 0, 0);
        orientation = new Quaternion();
        force = new Vec3(0, 0, 0);
        torque = new Vec3(0, 0, 0);
    }

    /**
     * Zeroes each Vec3 component by hand and calls clear() or reset() on the matrices and
     * quaternion instead of assigning new objects, so any reference already taken to a field keeps
     * pointing at the same, now cleared, object.
     */
    final void reset() {
        mass = 0;
        radius = 0;
        state = 0;
        position.x = 0; position.y = 0; position.z = 0;
        velocity.x = 0; velocity.y = 0; velocity.z = 0;
        localVelocity.x = 0; localVelocity.y = 0; localVelocity.z = 0;
        linearAcceleration.x = 0; linearAcceleration.y = 0; linearAcceleration.z = 0;
        angularAcceleration.x = 0; angularAcceleration.y = 0; angularAcceleration.z = 0;
        angularVelocity.x = 0; angularVelocity.y = 0; angularVelocity.z = 0;
        eulerAngles.x = 0; eulerAngles.y = 0; eulerAngles.z = 0;
        inertia.clear();
        inverseInertia.clear();
        worldInverseInertia.clear();
        rotationMatrix.clear();
        worldAngularVelocity.x = 0; worldAngularVelocity.y = 0; worldAngularVelocity.z = 0;
        worldAngularAcceleration.x = 0; worldAngularAcceleration.y = 0; worldAngularAcceleration.z = 0;
        orientation.reset();
        force.x = 0; force.y = 0; force.z = 0;
        torque.x = 0; torque.y = 0; torque.z = 0;
    }
}
