/**
 * Bundles cycle and phase counters with five Vec3 vectors, each allocated once by the constructor
 * and zeroed in place by reset.
 */
final class MotionState {

	public int cycle;

	public int phase;

	public Vec3 position;

	public Vec3 velocity;

	public Vec3 acceleration;

	public Vec3 orientation;

	public Vec3 target;

	public MotionState() {
		position = new Vec3(0, 0, 0);
		velocity = new Vec3(0, 0, 0);
		acceleration = new Vec3(0, 0, 0);
		orientation = new Vec3(0, 0, 0);
		target = new Vec3(0, 0, 0);
	}

	/**
	 * Clears the existing vectors field by field instead of replacing them, so any code holding
	 * these Vec3 references sees the zeroed values.
	 */
	public final void reset() {
		this.cycle = 0;
		this.phase = 0;
		this.position.x = 0;
		this.position.y = 0;
		this.position.z = 0;
		this.velocity.x = 0;
		this.velocity.y = 0;
		this.velocity.z = 0;
		this.acceleration.x = 0;
		this.acceleration.y = 0;
		this.acceleration.z = 0;
		this.orientation.x = 0;
		this.orientation.y = 0;
		this.orientation.z = 0;
		this.target.x = 0;
		this.target.y = 0;
		this.target.z = 0;
	}
}
