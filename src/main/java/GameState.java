final class GameState {

    public Vec3 position;
    public Vec3 velocity;
    public Vec3 acceleration;
    public Vec3 rotation;
    public Vec3 scale;
    public int tick = 0;
    public int phase = 0;
    public int level = 0;
    public Matrix3 inertia;
    public Matrix3 moveTimer;
    public Matrix3 effectTimer;
    public Matrix3 cooldownTimer;
    public Quaternion spawner;
    public Vec3 offset;
    public Vec3 target;
    public Vec3 bounds;
    public Vec3 anchor;
    public Vec3 lastPosition;
    public Vec3 lastVelocity;

    public GameState() {
        position = new Vec3(0, 0, 0);
        velocity = new Vec3(0, 0, 0);
        acceleration = new Vec3(0, 0, 0);
        rotation = new Vec3(0, 0, 0);
        scale = new Vec3(0, 0, 0);
        offset = new Vec3(0, 0, 0);
        target = new Vec3(0, 0, 0);
        inertia = new Matrix3();
        moveTimer = new Matrix3();
        effectTimer = new Matrix3();
        cooldownTimer = new Matrix3();
        lastPosition = new Vec3(0, 0, 0);
        lastVelocity = new Vec3(0, 0, 0);
        spawner = new Quaternion();
        bounds = new Vec3(0, 0, 0);
        anchor = new Vec3(0, 0, 0);
    }

    final void reset() {
        tick = 0;
        phase = 0;
        level = 0;
        position.x = 0; position.y = 0; position.z = 0;
        velocity.x = 0; velocity.y = 0; velocity.z = 0;
        acceleration.x = 0; acceleration.y = 0; acceleration.z = 0;
        rotation.x = 0; rotation.y = 0; rotation.z = 0;
        scale.x = 0; scale.y = 0; scale.z = 0;
        offset.x = 0; offset.y = 0; offset.z = 0;
        target.x = 0; target.y = 0; target.z = 0;
        inertia.clear();
        moveTimer.clear();
        effectTimer.clear();
        cooldownTimer.clear();
        lastPosition.x = 0; lastPosition.y = 0; lastPosition.z = 0;
        lastVelocity.x = 0; lastVelocity.y = 0; lastVelocity.z = 0;
        spawner.reset();
        bounds.x = 0; bounds.y = 0; bounds.z = 0;
        anchor.x = 0; anchor.y = 0; anchor.z = 0;
    }
}
