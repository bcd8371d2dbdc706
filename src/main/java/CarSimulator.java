/**
 * Runs an integer-only rigid-body simulation of eleven bodies on a bounded lane: the ball at index
 * 0 and ten others. After setup places them, each step call first accumulates gravity, forward
 * push and ground-contact forces. It then integrates the bodies whose state code is 21, 31, 81 or
 * 91, gathers body-body and side contacts into one shared 22-slot buffer, applies impulses for
 * them, and lifts bodies that sank below the ground. State codes decide which forces, contacts and
 * limits apply: a contact switches both bodies to 31, and enforceLimits moves bodies among 21, 31,
 * 41, 61, 81 and 91. Scratch vectors and matrices are static, so every instance and every method
 * works through the same temporaries.
 */
final class CarSimulator {
	/** Mass presets for the ball, indexed 0-4 */
	static final int[] BALL_MASSES = { 684, 704, 705, 713, 723 };

	/** All bodies; index 0 is the ball */
	GameState[] bodies = new GameState[11];

	/** Has the ball collided with another body? */
	boolean ballHitPin;

	/** Contact buffer shared by the collision passes, two slots per body */
	private MotionState[] contacts = new MotionState[22];
	/**
	 * Number of filled slots in contacts. resolveContacts and dampenSlowBodies reset it for each
	 * body and reuse the low slots, while detectCollisions fills it across all bodies. applyForces
	 * reads what detectCollisions left, so it must run before dampenSlowBodies overwrites the
	 * buffer.
	 */
	private int contactCount;
	/** Results of the last body-body checks, per pair of bodies */
	private int[][] contactState = new int[11][11];

	/**
	 * Allocates every contact slot and body once; the rest of the class only resets and overwrites
	 * these objects and never replaces them.
	 */
	CarSimulator() {
		for (int i = 0; i < 22; i++) {
			contacts[i] = new MotionState();
		}
		for (int i = 0; i < 11; i++) {
			bodies[i] = new GameState();
		}
	}

	/**
	 * Spawn bodies at new locations. The ball is reset first, the other ten bodies
	 * are placed at the given positions.
	 */
	final void setup(int[][] positions) {
		// Cleared here and set only by detectCollisions, when a stored contact involves body 0.
		this.ballHitPin = false;
		bodies[0].reset();
		int[][] targets = positions;
		// targets needs at least ten rows of two values, and row i goes to body i + 1. Example: a
		// row of (125, -40) gives x = (125 << 7) / 10 = 1600 and y = -5120 / 10 = -512.
		for (int i = 0; i < 10; i++) {
			GameState c = bodies[i + 1];
			c.reset();
			// Positions are given in tenths and converted to fixed point
			c.position.x = (targets[i][0] << 7) / 10;
			c.position.y = (targets[i][1] << 7) / 10;
			// All ten start at the same height, and enforceLimits holds them at 204 while they
			// stay in state 21.
			c.position.z = 204;
		}

		// Reset orientation, mass and state of every body
		for (int i = 0; i < 11; i++) {
			GameState c = bodies[i];
			// Zero Euler angles give the identity orientation, so rotationMatrix starts aligned
			// with the axes.
			Quaternion.fromEuler(0, 0, 0, c.orientation);
			c.orientation.normalize();
			Quaternion.toMatrix(c.orientation, c.rotationMatrix);
			boolean isBall = false;
			if (i == 0) {
				isBall = true;
			}
			// resetBody sets the ball mass back to 804, so a preset from setBallMass only takes
			// effect when applied after setup.
			resetBody(c, isBall);
			setBodyState(c, isBall);
		}
	}

	/**
	 * Advance all active bodies by one step of the given length, then find and
	 * resolve collisions.
	 */
	final void step(int delta) {
		final Vec3 temp = scratchVecI;
		final int collisionState;
		int firstBody = 0;
		GameState c;

		// Calculate forces and torques
		accumulateForces();

		// Ball beyond the side limits
		c = bodies[0];
		// A ball past x = ±742 is taken off the integrator. It is pinned at x = ±921, z = 51 and
		// only slides forward by its own y velocity. Example: vy = 640 and delta = 16 add (640 *
		// 16) >> 7 = 80 to y. The test uses the position from before this step's integration.
		if (c.position.x >= 742 || c.position.x <= -742) {
			// A y of zero or less is raised to 50 before the forward advance.
			if (c.position.y <= 0) {
				c.position.y = 50;
			}
			c.position.y += (bodies[0].velocity.y * delta) >> 7;
			// The sign of x picks the side; x cannot be 0 here because |x| is at least 742.
			c.position.x = (bodies[0].position.x > 0 ? 1 : -1) * 921;
			c.position.z = 51;
			// Stop the ball at the end of the lane
			if (c.position.y >= 27648) {
				// At y 27648 or beyond, the ball is parked below the floor with zero velocity and
				// state 0, a code that no state check in this class accepts.
				c.position.y = 27648;
				c.position.z = -500;
				c.velocity.x = 0;
				c.velocity.y = 0;
				c.velocity.z = 0;
				c.state = 0;
			}
			// Skipping index 0 keeps integration and enforceLimits from moving the ball off its
			// side slot in this step.
			firstBody = 1;
		}

		// Integrate all bodies in an active state
		for (int i = firstBody; i < 11; i++) {
			c = bodies[i];
			// Bodies in 0, 41, 61 or any other code keep their position and orientation. State 21
			// bodies are integrated too, but accumulateForces does not rebuild their force, so
			// they move with whatever force and velocity they already hold.
			if (c.state == 21 || c.state == 31 || c.state == 81 || c.state == 91) {
				// Linear acceleration from the accumulated force
				Vec3.divideTo(c.force, c.mass, temp);
				// The stored acceleration is read later by the ground and wall contact builders,
				// which fold linearAcceleration into each contact point's acceleration.
				c.linearAcceleration.set(temp);

				// Update velocity and position
				Vec3.scaleTo(temp, delta, scratchVecJ);
				// Velocity is updated before position, so the new position already uses this
				// step's acceleration.
				c.velocity.add(scratchVecJ);
				Vec3.scaleTo(c.velocity, delta, scratchVecJ);
				c.position.add(scratchVecJ);

				// Angular acceleration
				computeAngularAcceleration(i);

				// Update spin
				Vec3.scaleTo(c.angularAcceleration, delta, scratchVecJ);
				// The angular acceleration used here was recomputed just above, because
				// resolveContacts may have changed angularVelocity after accumulateForces first
				// computed it.
				c.angularVelocity.add(scratchVecJ);

				// Update orientation from the spin
				Quaternion.multiplyVector(c.orientation, c.angularVelocity, matrixOps);
				Quaternion.scale(matrixOps, delta / 2, matrixOps);
				c.orientation.add(matrixOps);
				c.orientation.normalize();

				// Rotate needed data to model space
				Quaternion.rotateVectorInverse(c.orientation, c.velocity, c.localVelocity);
				Quaternion.rotateVector(c.orientation, c.angularVelocity, c.worldAngularVelocity);
				Quaternion.rotateVector(c.orientation, c.angularAcceleration, c.worldAngularAcceleration);

				// Transform the inverse inertia tensor into world space
				Quaternion.toMatrix(c.orientation, rotationTmpE);
				rotationTmpE.transpose(rotationTmpF);
				Matrix3.multiply(rotationTmpE, c.inverseInertia, rotationTmpG);
				Matrix3.multiply(rotationTmpG, rotationTmpF, c.worldInverseInertia);

				// The new matrix is kept so the contact builders can read the body axis from m02,
				// m12 and m22 without rebuilding it. enforceLimits then runs per body, so its
				// clamps and state changes affect that body's collision tests in this same step.
				c.rotationMatrix.copyFrom(rotationTmpE);
				Quaternion.toEulerAngles(c.orientation, c.eulerAngles);

				// Enforce limits on all active bodies
				enforceLimits(i);
			}
		}

		// Find and handle collisions
		collisionState = detectCollisions();
		// Contacts are gathered after integration, so they use the new positions. Impulses are
		// applied only when detectCollisions reports 2. dampenSlowBodies runs last and rebuilds
		// contacts per body, so it overwrites the buffer that applyForces has just used.
		if (collisionState == 2) {
			applyForces();
		}

		// Push bodies out of the ground
		dampenSlowBodies();
	}

	/** Check if the body has come to rest inside the pin deck */
	final boolean isHit(int body) {
		// Only state 31 counts, so a body already returned to 21 or stopped in 41 reports false.
		if (bodies[body].state != 31) {
			return false;
		}
		Vec3 velocity = bodies[body].velocity;
		Vec3 offset = bodies[body].angularVelocity;
		Vec3 position = bodies[body].position;
		Matrix3 orientation = bodies[body].rotationMatrix;
		// Example: a body at x 700, y 26000, z 90 with velocity (10, -30, 0), spin under 640 on
		// each axis and both tilt terms under 2000 gives true. Moving it to x 720 gives false,
		// because every range bound is strict.
		int vel = Math.abs(velocity.x) < 64 && Math.abs(velocity.y) < 64 && Math.abs(velocity.z) < 64 ? 1 : 0;
		int rot = Math.abs(orientation.m12) < 2000 && Math.abs(orientation.m02) < 2000 ? 1 : 0;
		int diff = Math.abs(offset.x) < 640 && Math.abs(offset.y) < 640 && Math.abs(offset.z) < 640 ? 1 : 0;
		int ax = position.x > -720 && position.x < 720 ? 1 : 0;
		int ay = position.y > 25600 && position.y < 27136 ? 1 : 0;
		int z = position.z > 0 ? 1 : 0;
		// All conditions must be met
		if (ax == 0 || ay == 0 || z == 0 || vel == 0 || diff == 0 || rot == 0) {
			return false;
		}
		return true;
	}

	/** Set the ball mass to one of the presets 0-4 */
	final void setBallMass(int level) {
		// Out-of-range levels are clamped, not rejected: -3 selects 684 and 9 selects 723.
		if (level < 0) {
			level = 0;
		}
		if (level > 4) {
			level = 4;
		}
		// setup resets this to 804 through resetBody.
		bodies[0].mass = BALL_MASSES[level];
	}

	// ---------------------------------------------------------------------------
	// Internal methods
	// ---------------------------------------------------------------------------

	/** Accumulate the driving forces of all bodies, then resolve ground contacts */
	private void accumulateForces() {
		// Force and torque are rebuilt from zero only for states 31, 81 and 91; bodies in other
		// states keep the force they last had.
		for (int i = 0; i < 11; i++) {
			final GameState c;
			c = bodies[i];
			if (c.state == 31 || c.state == 81 || c.state == 91) {
				c.force.x = 0;
				c.force.y = 0;
				c.force.z = 0;
				c.torque.x = 0;
				c.torque.y = 0;
				c.torque.z = 0;

				// Speed is taken before any new force is applied, so the push depends on the
				// velocity at the start of the step.
				final int speed = c.velocity.length();

				// Gravity, stronger in state 81
				if (c.state == 81) {
					// Gravity is the mass times a per-state factor, shifted right by 7. Example:
					// mass 192 gives -1575 normally and (-6300 * 192) >> 7 = -9450 in state 81.
					// The ball's 804 gives -6596, because the shift rounds toward negative
					// infinity.
					c.force.z += (-6300 * c.mass) >> 7;
				} else {
					c.force.z += (-1050 * c.mass) >> 7;
				}

				// State 91 adds a +y force of the same size as the normal gravity term, on top of
				// that gravity.
				if (c.state == 91) {
					c.force.y += (1050 * c.mass) >> 7;
				}

				// Forward push depending on the current speed
				if (c.state == 31) {
					// Speed bands of 200 select a divisor, and bands past the table reuse the last
					// entry. Example: speed 450 is band 2, divisor 10, push 45. Speed 5000 is band
					// 25, clamped to index 14, divisor 5, push 1000.
					final int bucket;
					final int index;
					bucket = (speed / 200);
					if (bucket < (PUSH_DIVISORS).length) {
						index = bucket;
					} else {
						index = (PUSH_DIVISORS).length - 1;
					}
					c.force.y += speed / PUSH_DIVISORS[index];
				}

				// Stored before resolveContacts runs, because the contact builders add
				// linearAcceleration into each contact point's acceleration.
				Vec3.divideTo(c.force, c.mass, c.linearAcceleration);
				// Computed from the torque just cleared to zero, so it holds only the gyroscopic
				// term until contact torque is added.
				computeAngularAcceleration(i);
			}
		}
		// Runs once, after all forces are reset, so the support forces and torques it adds stack
		// on top of gravity and push instead of being zeroed.
		resolveContacts();
	}

	/** Compute the angular acceleration from the torque and the current spin */
	private void computeAngularAcceleration(int i) {
		GameState c;
		// Euler's rotation equation: angular acceleration equals inverse inertia times (torque
		// minus spin cross (inertia times spin)). scratchVecK holds the intermediate and is
		// overwritten in place at each stage.
		Matrix3.transformVector((c = bodies[i]).inertia, c.angularVelocity, scratchVecK);
		Vec3.cross(c.angularVelocity, scratchVecK, scratchVecK);
		Vec3.subtractTo(c.torque, scratchVecK, scratchVecK);
		Matrix3.transformVector(c.inverseInertia, scratchVecK, c.angularAcceleration);
	}

	/** Set mass and inertia tensor of a body */
	private static void resetBody(GameState c, boolean isBall) {
		// Both tensors are diagonal, and the non-ball body has a smaller third-axis term, so it
		// needs less torque to turn about that axis.
		if (isBall) {
			c.mass = 804;
			c.inertia.m00 = 76945;
			c.inertia.m11 = 76945;
			c.inertia.m22 = 76945;
		} else {
			c.mass = 192;
			c.inertia.m00 = 12774;
			c.inertia.m11 = 12774;
			c.inertia.m22 = 10482;
		}
		// Off-diagonal terms are zeroed explicitly so that values left from earlier use cannot
		// reach invert.
		c.inertia.m01 = 0;
		c.inertia.m02 = 0;
		c.inertia.m10 = 0;
		c.inertia.m12 = 0;
		c.inertia.m20 = 0;
		c.inertia.m21 = 0;
		// This is the model-space inverse; step derives worldInverseInertia from it each time the
		// body is integrated.
		c.inertia.invert(c.inverseInertia);
	}

	/** Set the initial state and collision radius of a body */
	private static void setBodyState(GameState c, boolean isBall) {
		// Every body starts in 21, and only detectCollisions moves a body to 31.
		c.state = 21;
		if (isBall) {
			// Radii feed the bounding sphere test in detectCollisions. The ball's 175 is also its
			// ground clearance in addGroundContact and enforceLimits.
			c.radius = 175;
			return;
		}
		c.radius = 271;
	}

	/** Find ground and wall contacts of each body and apply the contact forces. */
	private void resolveContacts() {
		final Vec3 pos = scratchVecQ;
		final Vec3 col = scratchVecR;
		final Vec3 quad = scratchVecS;
		final Vec3 diff = scratchVecT;
		final MotionState[] contactList = this.contacts;
		// Each body is handled alone. The counter and the first four slots are cleared per body,
		// since the builders called here add at most four contacts for one body.
		for (int i = 0; i < 11; i++) {
			this.contactCount = 0;
			int collisionState = 0;
			for (int j = 0; j < 4; j++) {
				contactList[j].reset();
			}
			final GameState c;
			c = bodies[i];
			// Only state 31 bodies get contacts. The ball gets one point under its center; each
			// other body gets one point per corner at or below z = 0.
			if (c.state == 31) {
				if (0 == i) {
					collisionState = addGroundContact(i, contactList);
				} else {
					collisionState = addWallContacts(i, contactList);
				}

			}
			if (collisionState == 2 || collisionState == 2) {
				for (int j = 0; j < this.contactCount; j++) {
					MotionState ms;
					ms = this.contacts[j];
					// ms.velocity holds the contact point, so this keeps points less than 10 above
					// ground. ms.acceleration is that point's velocity and ms.position the normal,
					// so value is the normal speed, negative when moving into the surface.
					if (ms.velocity.z < 10) {
						int value = Vec3.dot(ms.acceleration, ms.position);
						// Resting contact: normal speed within ±64 and the point's acceleration,
						// held in ms.orientation, not pointing away from the surface.
						if (Math.abs(value) <= 64) {
							if (Vec3.dot(ms.orientation, ms.position) <= 0) {
								// Support force shared between all contacts
								ms.orientation.copyNegatedTo(scratchVecO);
								// push is the acceleration into the surface, and the support is
								// split evenly across the contacts. Example: mass 192, three
								// contacts and push 400 give scale = (64 * 400) >> 7 = 200.
								int push = Vec3.dot(scratchVecO, ms.position);
								int scale = (c.mass / this.contactCount) * push >> 7;
								Vec3.scaleTo(ms.position, scale, pos);
								// A tangential term of 21 * |normal force| >> 7 is added along
								// ms.target, which the builders point against the sliding
								// direction, so it acts as friction.
								Vec3.scaleTo(ms.target, (21 * pos.length()) >> 7, col);
								Vec3.addTo(pos, col, scratchVecO);
								c.force.add(scratchVecO);
								// Torque of the contact force in model space
								Quaternion.rotateVectorInverse(c.orientation, pos, pos);
								Quaternion.rotateVectorInverse(c.orientation, col, col);
								Vec3.subtractTo(ms.velocity, c.position, quad);
								Quaternion.rotateVectorInverse(c.orientation, quad, quad);
								Vec3.addTo(pos, col, scratchVecO);
								Vec3.cross(quad, scratchVecO, scratchVecO);
								Vec3.scaleTo(scratchVecO, 110, scratchVecO);
								c.torque.add(scratchVecO);
							}
						}
						// Impulse for contacts moving into the surface
						if (value <= -1 && (c.state == 31 || c.state == 91)) {
							// Impulse for an approaching contact: -118 times normal speed over
							// (16384 / mass plus a rotational term). Example: mass 192 gives 85
							// for the mass term; normal speed -200 and a rotational term of 15
							// give 23600 / 100 = 236.
							Vec3.subtractTo(ms.velocity, c.position, diff);
							final Vec3 temp2 = scratchVecL;
							int impulse = -118 * Vec3.dot(ms.acceleration, ms.position);
							Vec3.cross(diff, ms.position, scratchVecM);
							Matrix3.transformRowVector(scratchVecM, c.worldInverseInertia, temp2);
							Vec3.cross(temp2, diff, scratchVecO);
							int quo = Vec3.dot(ms.position, scratchVecO);
							impulse /= ((16384 / c.mass) + quo);
							Vec3.scaleTo(ms.target, (21 * impulse) >> 7, scratchVecO);
							Vec3.scaleTo(ms.position, impulse, scratchVecP);
							Vec3.addTo(scratchVecO, scratchVecP, temp2);
							Vec3.divideTo(temp2, c.mass, scratchVecO);
							// The linear change is (normal * impulse + target * (21 * impulse >>
							// 7)) / mass; afterwards the whole velocity is scaled by 120.
							c.velocity.add(scratchVecO);
							Vec3.scaleTo(c.velocity, 120, c.velocity);
							Vec3.scaleTo(ms.target, (21 * impulse) >> 7, scratchVecO);
							Vec3.scaleTo(ms.position, impulse, scratchVecP);
							Vec3.addTo(scratchVecO, scratchVecP, temp2);
							Vec3.cross(diff, temp2, temp2);
							// The same impulse vector, crossed with the arm and passed through the
							// world inverse inertia, changes worldAngularVelocity, which is then
							// scaled by 125. Model-space angularVelocity is rebuilt from it so
							// both copies agree.
							Matrix3.transformRowVector(temp2, c.worldInverseInertia, scratchVecN);
							c.worldAngularVelocity.add(scratchVecN);
							Vec3.scaleTo(c.worldAngularVelocity, 125, c.worldAngularVelocity);
							Quaternion.rotateVectorInverse(c.orientation, c.worldAngularVelocity, c.angularVelocity);
						}
					}
				}
			}
		}
	}

	/**
	 * Find body-body contacts for all moving bodies, then the wall contacts of all
	 * colliding bodies. Returns 2 if any contact was found.
	 */
	private int detectCollisions() {
		// Becomes 2 once any contact is stored and is the return value, including on the early
		// returns taken when the buffer reaches 22 entries.
		int shutdown = 0;
		int bodyContacts = 0;
		final Vec3 temp = scratchVecU;
		final int[] value = new int[1];
		final MotionState[] contactList = this.contacts;
		// The pair table is cleared on every call, so results from the previous step never
		// suppress a check.
		for (int i = 0; i < 11; i++) {
			for (int j = 0; j < 11; j++) {
				this.contactState[i][j] = 0;
			}
		}
		// Unlike resolveContacts, this pass fills the buffer across all bodies, and applyForces
		// walks every entry.
		this.contactCount = 0;
		for (int i = 0; i < 22; i++) {
			contactList[i].reset();
		}
		for (int i = 0; i < 11; i++) {
			final GameState bodyI;
			bodyI = bodies[i];
			// Only a body with nonzero velocity starts a check, but it is tested against resting
			// partners too, so a stationary body can still be struck.
			if (bodyI.velocity.x != 0 || bodyI.velocity.y != 0 || bodyI.velocity.z != 0) {
				for (int j = 0; j < 11; j++) {
					int contactTypeValue = 0;
					final GameState bodyJ = bodies[j];
					if (i != j) {
						// Only check bodies that are active
						if (bodyI.state == 21 || bodyI.state == 31 || bodyI.state == 91) {
							if (bodyJ.state == 21 || bodyJ.state == 31 || bodyJ.state == 91) {
								// contactState stores 1 (box miss) or 2 (contact) for both orders
								// of a pair, so the reverse order is skipped once a pair passed
								// the sphere test. A sphere miss stores 0, and the reverse order
								// is tested again.
								if (this.contactState[i][j] == 0 || this.contactState[j][i] == 0) {
									// Both sides of the sphere test are shifted right by 7.
									// Example: radii 175 and 271 give a limit of (446 * 446) >> 7
									// = 1554; two non-ball bodies give (542 * 542) >> 7 = 2295.
									Vec3.subtractTo(bodyI.position, bodyJ.position, temp);
									// Bounding sphere test
									if ((((temp.x * temp.x) >> 7) + ((temp.y * temp.y) >> 7) + ((temp.z * temp.z) >> 7)) < (bodyI.radius + bodyJ.radius)
											* (bodyI.radius + bodyJ.radius) >> 7) {
										value[0] = 0;
										// The non-ball body is always passed first, so in the
										// stored contact cycle holds that body and phase holds 0.
										if (i == 0 || j == 0) {
											// Contacts with the ball
											if (i == 0) {
												contactTypeValue = addSideContact(j, i, contactList, value);
											} else {
												contactTypeValue = addSideContact(i, j, contactList, value);
											}
										} else {
											// Two non-ball bodies use the oriented test, with i as
											// the first body.
											contactTypeValue = addHeadOnContact(i, j, contactList, value);
										}
										// A contact puts both bodies into state 31. That turns on
										// their forces in accumulateForces and their ground
										// contacts in resolveContacts.
										if (contactTypeValue == 2) {
											bodyI.state = 31;
											bodyJ.state = 31;
											if (i == 0 || j == 0) {
												this.ballHitPin = true;
											}
											// Slots run from 0 to 21; stopping at 22 keeps the
											// next builder from writing past the array.
											if (this.contactCount >= 22) {
												return shutdown;
											}
											shutdown = 2;
										}
									}
									this.contactState[i][j] = contactTypeValue;
									this.contactState[j][i] = contactTypeValue;
								}
							}
						}
					}
				}
			}
		}
		// Wall contacts of all colliding bodies
		for (int i = 0; i < 11; i++) {
			// Only state 31 bodies are tested here, against the x = ±1024 limits and the region
			// checked by addCurbContacts. These contacts carry phase -1.
			bodyContacts = 0;
			value[0] = 0;
			if (bodies[i].state == 31) {
				bodyContacts = addBodyContacts(i, contactList, value);
			}
			if (bodyContacts != 0) {
				if (this.contactCount >= 22) {
					return shutdown;
				}
				shutdown = 2;
			}
		}
		return shutdown;
	}

	/**
	 * Treats body b as a box along its third rotation axis and tests it against the sphere of body
	 * i, radius 175. depth is the offset along that axis and width the distance from it;
	 * subtracting 215 and 68 leaves the gap outside the box on each axis. Returns 2 after filling
	 * the next slot, otherwise 1; val counts added contacts.
	 */
	private int addSideContact(int b, int i, MotionState[] contactList, int[] val) {
		final int depth;
		final int width;
		Vec3 axis;
		axis = scratchVecV;
		axis.x = (bodies[b].rotationMatrix.m02 >> 7);
		axis.y = (bodies[b].rotationMatrix.m12 >> 7);
		axis.z = (bodies[b].rotationMatrix.m22 >> 7);
		// The offset points from i to b, so the contact normal built from it points toward b.
		Vec3.subtractTo(bodies[b].position, bodies[i].position, scratchVecW);
		final Vec3 temp = scratchVecW;
		depth = Vec3.dot(axis, temp);
		Vec3.cross(axis, temp, scratchVecX);
		final Vec3 separate = scratchVecX;
		width = (separate).length();
		final Vec3 pos0 = scratchVecY;
		final Vec3 pos1 = scratchVecZ;
		final Vec3 vel0 = scratchVecAA;
		final Vec3 vel1 = scratchVecAB;

		// Colliders are modeled as boxes with fixed dimensions
		int t = depth;
		// Example: depth 300 and width 150 give bx = 85 and by = 82, both inside the 175 limit.
		int path = t >= 0 ? t : -t;
		final int bx = path - 215;
		int u = width;
		int with = u >= 0 ? u : -u;
		final int by = with - 68;
		// Coarse bounding box test
		if (bx > 175 || by > 175) {
			return 1;
		}
		// Rounded corner test
		if (bx > 0 && by > 0) {
			// Only when both gaps are positive does the point lie beyond a box corner, and it must
			// then be within 175 of that corner, since 30625 = 175 * 175. Example: 85 and 82 give
			// 13949, a hit; 130 and 130 give 33800, a miss.
			if (bx * bx + by * by > 30625) {
				// Collision outside the corner
				return 1;
			}
		}
		// Add a new collision to the contact list
		MotionState ms = contactList[this.contactCount];
		// cycle and phase store the two body indices; applyForces pushes cycle along the normal
		// and phase against it.
		ms.cycle = b;
		ms.phase = i;
		temp.normalize();
		ms.position.set(temp);
		// Contact point at a fixed distance from the second body
		Vec3.scaleTo(temp, 175, scratchVecAC);
		// The contact point lies on i's sphere, 175 along the normal from its center.
		Vec3.addTo(bodies[i].position, scratchVecAC, ms.velocity);
		// Relative velocity of both bodies at the contact point
		Vec3.subtractTo(ms.velocity, bodies[b].position, pos0);
		Vec3.subtractTo(ms.velocity, bodies[i].position, pos1);
		Vec3.cross(bodies[b].worldAngularVelocity, pos0, scratchVecAC);
		Vec3.addTo(bodies[b].velocity, scratchVecAC, vel0);
		Vec3.cross(bodies[i].worldAngularVelocity, pos1, scratchVecAC);
		Vec3.addTo(bodies[i].velocity, scratchVecAC, vel1);
		// ms.acceleration holds b's surface velocity minus i's. Each is the body's linear velocity
		// plus its world spin crossed with the arm to the point.
		Vec3.subtractTo(vel0, vel1, ms.acceleration);
		// Tangent direction of the relative velocity
		Vec3.cross(ms.position, ms.acceleration, scratchVecAC);
		// (normal × relative velocity) × normal is the part of the relative velocity perpendicular
		// to the normal; normalized, it becomes the tangent in ms.target.
		Vec3.cross(scratchVecAC, ms.position, ms.target);
		ms.target.normalize();
		val[0]++;
		this.contactCount++;
		return 2;
	}

	/**
	 * Tests two non-ball bodies, each placed along its third rotation axis. Vec3.collide receives
	 * both centers and axes. A result of 0 selects a test on the center offset alone; otherwise
	 * the two points it writes into collisionPosition are checked. Returns 2 with one new contact,
	 * or 1.
	 */
	private int addHeadOnContact(int b, int i, MotionState[] contactList, int[] val) {
		Vec3 pos0;
		pos0 = scratchVecAD;
		pos0.x = (bodies[b].rotationMatrix.m02 >> 7);
		pos0.y = (bodies[b].rotationMatrix.m12 >> 7);
		pos0.z = (bodies[b].rotationMatrix.m22 >> 7);
		// Heading of the second body
		Vec3 surfNorm;
		surfNorm = scratchVecAE;
		surfNorm.x = (bodies[i].rotationMatrix.m02 >> 7);
		surfNorm.y = (bodies[i].rotationMatrix.m12 >> 7);
		surfNorm.z = (bodies[i].rotationMatrix.m22 >> 7);
		Vec3[] collisionPosition;
		collisionPosition = scratchPairArray;
		collisionPosition[0] = scratchVecAF;
		collisionPosition[1] = scratchVecAG;
		final int time;
		final Vec3 vCROSSV = scratchVecAH;
		final Vec3 vel = scratchVecAI;
		final Vec3 vel0 = scratchVecAJ;
		final Vec3 vel1 = scratchVecAK;
		final Vec3 vel2 = scratchVecAL;
		final Vec3 vLaCROSSPOS = scratchVecAM;
		final Vec3 vLaCROSSVEL = scratchVecAN;
		final Vec3 vCROSSVEL = scratchVecAO;
		final Vec3 vLaCROSSa = scratchVecAP;
		final Vec3 vCROSSa = scratchVecAQ;
		final Vec3 temp = scratchVecAR;
		Vec3.subtractTo(bodies[b].position, bodies[i].position, vel);
		time = Vec3.collide(bodies[b].position, pos0, bodies[i].position, surfNorm, collisionPosition);
		if (time == 0) {
			// Here dist is how far b's center lies from the line along b's axis through i's
			// center. dot is the signed offset of b from i along b's axis, accepted from -430 to
			// 90.
			Vec3.cross(vel, pos0, vCROSSV);
			final int dist = vCROSSV.length();
			final int dot = Vec3.dot(vel, pos0);
			// Colliders are modeled as boxes with fixed dimensions
			if (dist < 180 && dot < 90 && dot > -430) {
				// Add a new collision to the contact list
				MotionState ms = contactList[this.contactCount];
				ms.cycle = b;
				ms.phase = i;
				vel.normalize();
				// The normal is the offset crossed with b's axis, crossed again with i's axis, so
				// it is perpendicular to i's axis.
				Vec3.cross(vCROSSV, surfNorm, ms.position);
				ms.position.normalize();
				// Contact point along the second body's heading
				Vec3.scaleTo(surfNorm, (dot / 2), temp);
				// The point goes half the axial offset along i's axis from i's center, then 68 out
				// along the normal.
				Vec3.addTo(bodies[i].position, temp, vLaCROSSPOS);
				Vec3.scaleTo(ms.position, 68, temp);
				Vec3.addTo(vLaCROSSPOS, temp, ms.velocity);
				// Relative velocity of both bodies at the contact point
				Vec3.subtractTo(ms.velocity, bodies[b].position, vLaCROSSVEL);
				Vec3.subtractTo(ms.velocity, bodies[i].position, vCROSSVEL);
				Vec3.cross(bodies[b].worldAngularVelocity, vLaCROSSVEL, temp);
				Vec3.addTo(bodies[b].velocity, temp, vLaCROSSa);
				Vec3.cross(bodies[i].worldAngularVelocity, vCROSSVEL, temp);
				Vec3.addTo(bodies[i].velocity, temp, vCROSSa);
				Vec3.subtractTo(vLaCROSSa, vCROSSa, ms.acceleration);
				Vec3.cross(ms.position, ms.acceleration, temp);
				Vec3.cross(temp, ms.position, ms.target);
				ms.target.normalize();
				this.contactCount++;
				val[0]++;
				return 2;
			}
		} else {
			// Closest points of both heading lines
			Vec3.subtractTo(collisionPosition[0], collisionPosition[1], vel0);
			Vec3.subtractTo(collisionPosition[0], bodies[b].position, vel1);
			Vec3.subtractTo(collisionPosition[1], bodies[i].position, vel2);
			final int len0 = vel0.length();
			final int len1 = vel1.length();
			final int len2 = vel2.length();
			// Accepted when the gap between the two points is under 180 and each point is within
			// 305 of its own body's center.
			if (len0 < 180 && len1 < 305 && len2 < 305) {
				// Add a new collision to the contact list
				MotionState ms = contactList[this.contactCount];
				ms.cycle = b;
				ms.phase = i;
				vel.normalize();
				// The normal points from i's point to b's point, so applyForces again pushes b
				// along it.
				ms.position.set(vel0);
				ms.position.normalize();
				// Contact point between both closest points
				Vec3.addTo(collisionPosition[0], collisionPosition[1], temp);
				Vec3.divideTo(temp, 256, ms.velocity);
				// Relative velocity of both bodies at the contact point
				Vec3.subtractTo(ms.velocity, bodies[b].position, vLaCROSSVEL);
				Vec3.subtractTo(ms.velocity, bodies[i].position, vCROSSVEL);
				Vec3.cross(bodies[b].worldAngularVelocity, vLaCROSSVEL, temp);
				Vec3.addTo(bodies[b].velocity, temp, vLaCROSSa);
				Vec3.cross(bodies[i].worldAngularVelocity, vCROSSVEL, temp);
				Vec3.addTo(bodies[i].velocity, temp, vCROSSa);
				Vec3.subtractTo(vLaCROSSa, vCROSSa, ms.acceleration);
				Vec3.cross(ms.position, ms.acceleration, temp);
				Vec3.cross(temp, ms.position, ms.target);
				ms.target.normalize();
				this.contactCount++;
				val[0]++;
				return 2;
			}
		}
		// 1 means the spheres overlapped but no box test hit; detectCollisions stores it so the
		// pair is not retested this step.
		return 1;
	}

	/**
	 * Builds four corner points of body b and adds a contact with normal +Z for each corner at or
	 * below z = 0. Returns 1 without touching the buffer when all four are above ground, otherwise
	 * 2.
	 */
	private int addWallContacts(int b, MotionState[] contactList) {
		final Vec3 yawNorm;
		yawNorm = scratchVecAT;
		yawNorm.x = (bodies[b].rotationMatrix.m02 >> 7);
		yawNorm.y = (bodies[b].rotationMatrix.m12 >> 7);
		yawNorm.z = (bodies[b].rotationMatrix.m22 >> 7);
		// Up is +Z
		final Vec3 horiNormal;
		horiNormal = scratchVecAU;
		horiNormal.x = 0;
		horiNormal.y = 0;
		horiNormal.z = 128;
		final Vec3 tempA = scratchVecAV;
		final Vec3 tempB = scratchVecAW;
		// Front and rear points of the body
		Vec3.scaleTo(yawNorm, 215, scratchVecBA);
		// The front and rear ends lie 215 along the body axis on either side of the center; tempA
		// and tempB keep them.
		Vec3.addTo(bodies[b].position, scratchVecBA, tempA);
		Vec3.scaleTo(yawNorm, 215, scratchVecBA);
		Vec3.subtractTo(bodies[b].position, scratchVecBA, tempB);
		final Vec3 surfStrafe = scratchVecAX;
		// The span direction is perpendicular to the axis, in the plane of the axis and +Z. When
		// the axis is parallel to +Z the first cross product vanishes, so the four corners
		// collapse onto the two end points.
		Vec3.cross(yawNorm, horiNormal, scratchVecBA);
		Vec3.cross(scratchVecBA, yawNorm, surfStrafe);
		Vec3[] collisionPosition;
		collisionPosition = this.wallNormals;
		collisionPosition[0] = scratchVecBC;
		collisionPosition[1] = scratchVecBD;
		collisionPosition[2] = scratchVecBE;
		collisionPosition[3] = scratchVecBF;
		final Vec3 temp = scratchVecAY;
		final Vec3 span = scratchVecAZ;
		// Four corner points of the body
		Vec3.scaleTo(surfStrafe, 136, span);
		// For a body lying along +y, span points up, so corners 1 and 3 are the lower pair.
		Vec3.addTo(tempA, span, collisionPosition[0]);
		Vec3.subtractTo(tempA, span, collisionPosition[1]);
		Vec3.addTo(tempB, span, collisionPosition[2]);
		Vec3.subtractTo(tempB, span, collisionPosition[3]);
		// All corners above the ground
		if (collisionPosition[0].z > 0 && collisionPosition[1].z > 0
				&& collisionPosition[2].z > 0 && collisionPosition[3].z > 0) {
			return 1;
		}
		// Add a contact for each corner at or below the ground
		for (int j = 0; j < 4; j++) {
			// A body can add up to four contacts here, so the caller must have four free slots.
			if (collisionPosition[j].z <= 0) {
				MotionState ms = contactList[this.contactCount];
				ms.cycle = b;
				ms.phase = -1;
				// Ground normal
				ms.position.x = 0;
				ms.position.y = 0;
				ms.position.z = 128;
				ms.velocity.set(collisionPosition[j]);
				Vec3.subtractTo(ms.velocity, bodies[b].position, temp);
				// ms.orientation gets the point's acceleration: linear acceleration plus angular
				// acceleration cross arm plus spin cross (spin cross arm).
				Vec3.cross(bodies[b].angularVelocity, temp, scratchVecBA);
				Vec3.cross(bodies[b].angularVelocity, scratchVecBA, ms.orientation);
				Vec3.cross(bodies[b].angularAcceleration, temp, scratchVecBA);
				ms.orientation.add(bodies[b].linearAcceleration).add(scratchVecBA);
				// Velocity of the contact point
				Vec3.subtractTo(collisionPosition[j], bodies[b].position, scratchVecBA);
				// The ground does not move, so the point's own velocity is the relative velocity.
				Vec3.cross(bodies[b].worldAngularVelocity, scratchVecBA, ms.acceleration);
				ms.acceleration.add(bodies[b].velocity);
				Vec3.cross(ms.position, ms.acceleration, scratchVecBA);
				Vec3.cross(scratchVecBA, ms.position, ms.target);
				// Negated so the tangent points against the sliding direction, as friction needs.
				ms.target.negate();
				ms.target.normalize();
				this.contactCount++;
			}
		}
		return 2;
	}

	/**
	 * Ball-only ground test: a contact exists when the center is at most 175 up. The point is
	 * straight below the center at z = 0 with normal +Z. Fills one slot and returns 2, otherwise
	 * returns 1.
	 */
	private int addGroundContact(int b, MotionState[] contactList) {
		// The ball is above the ground
		if (bodies[b].position.z > 175) {
			return 1;
		}
		final Vec3 temp = scratchVecBG;
		MotionState ms = contactList[this.contactCount];
		ms.cycle = b;
		ms.phase = -1;
		ms.position.x = 0;
		ms.position.y = 0;
		ms.position.z = 128;
		ms.velocity.x = bodies[b].position.x;
		ms.velocity.y = bodies[b].position.y;
		ms.velocity.z = 0;
		// With the point directly below the center, the arm runs straight down.
		Vec3.subtractTo(ms.velocity, bodies[b].position, temp);
		Vec3.cross(bodies[b].angularVelocity, temp, scratchVecBH);
		Vec3.cross(bodies[b].angularAcceleration, temp, scratchVecBI);
		Vec3.cross(bodies[b].angularVelocity, scratchVecBH, ms.orientation);
		ms.orientation.add(scratchVecBI).add(bodies[b].linearAcceleration);
		// Velocity of the contact point
		Vec3.subtractTo(ms.velocity, bodies[b].position, scratchVecBH);
		Vec3.cross(bodies[b].worldAngularVelocity, scratchVecBH, ms.acceleration);
		ms.acceleration.add(bodies[b].velocity);
		Vec3.cross(ms.position, ms.acceleration, scratchVecBH);
		Vec3.cross(scratchVecBH, ms.position, ms.target);
		ms.target.negate();
		ms.target.normalize();
		this.contactCount++;
		return 2;
	}

	/**
	 * Adds contacts with normal -Z for corners of body b at z 1290 or higher, inside x -720 to
	 * -656 and y 25600 to 27136. At most two are added, and none once the buffer holds 22. Returns
	 * 1 if any was added, else 0; val counts them.
	 */
	private int addCurbContacts(int b, MotionState[] contactList, int[] val) {
		final Vec3 yawNorm;
		yawNorm = scratchVecBJ;
		yawNorm.x = (bodies[b].rotationMatrix.m02 >> 7);
		yawNorm.y = (bodies[b].rotationMatrix.m12 >> 7);
		yawNorm.z = (bodies[b].rotationMatrix.m22 >> 7);
		// Normal pointing down -Z
		Vec3 horiNormal;
		horiNormal = scratchVecBK;
		horiNormal.x = 0;
		horiNormal.y = 0;
		horiNormal.z = -128;
		final Vec3 tempA = scratchVecBL;
		final Vec3 tempB = scratchVecBM;
		final Vec3 surfNorm = scratchVecBN;
		final Vec3 surfStrafe = scratchVecBO;
		// Front and rear points of the body
		Vec3.scaleTo(yawNorm, 215, tempA);
		Vec3.addTo(bodies[b].position, tempA, tempB);
		Vec3.subtractTo(bodies[b].position, tempA, surfNorm);
		Vec3.cross(yawNorm, horiNormal, scratchVecBQ);
		Vec3.cross(scratchVecBQ, yawNorm, surfStrafe);
		Vec3[] collisionPosition;
		collisionPosition = this.barrierNormals;
		collisionPosition[0] = scratchVecBS;
		collisionPosition[1] = scratchVecBT;
		collisionPosition[2] = scratchVecBU;
		collisionPosition[3] = scratchVecBV;
		final Vec3 temp = scratchVecBP;
		int result = 0;
		int nextContact = 0;
		// Four corner points of the body
		Vec3.scaleTo(surfStrafe, 136, tempA);
		Vec3.addTo(tempB, tempA, collisionPosition[0]);
		Vec3.subtractTo(tempB, tempA, collisionPosition[1]);
		Vec3.addTo(surfNorm, tempA, collisionPosition[2]);
		Vec3.subtractTo(surfNorm, tempA, collisionPosition[3]);
		// At most two contacts are added
		for (int j = 0; j < 4; j++) {
			if (nextContact < 2 && this.contactCount < 22 && collisionPosition[j].z >= 1290 &&
				collisionPosition[j].x >= -720 && collisionPosition[j].x <= -656 &&
				collisionPosition[j].y >= 25600 && collisionPosition[j].y <= 27136) {
				MotionState ms = contactList[this.contactCount];
				result = 1;
				ms.cycle = b;
				ms.phase = -1;
				ms.position.x = 0;
				ms.position.y = 0;
				ms.position.z = -128;
				ms.velocity.set(collisionPosition[j]);
				Vec3.subtractTo(ms.velocity, bodies[b].position, temp);
				Vec3.cross(bodies[b].angularVelocity, temp, scratchVecBQ);
				Vec3.cross(bodies[b].angularVelocity, scratchVecBQ, ms.orientation);
				Vec3.cross(bodies[b].angularAcceleration, temp, scratchVecBQ);
				ms.orientation.add(bodies[b].linearAcceleration).add(scratchVecBQ);
				// Velocity of the contact point
				Vec3.cross(bodies[b].worldAngularVelocity, temp, ms.acceleration);
				ms.acceleration.add(bodies[b].velocity);
				Vec3.tripleCross(ms.position, ms.acceleration, ms.position, ms.target);
				ms.target.negate();
				ms.target.normalize();
				this.contactCount++;
				nextContact++;
				val[0]++;
			}
		}
		return result;
	}

	/**
	 * Tests the corners of body b against the planes x = -1024 and x = 1024, within y 25600 to
	 * 27136 and z 0 to 1290. Each corner past a plane gets a contact whose normal points back
	 * toward the lane, and the body is moved back by that corner's overshoot. The right side is
	 * checked only when the left side added nothing. Returns 1 if any contact was added, else 0.
	 */
	private int addBarrierContacts(int b, MotionState[] contactList, int[] val) {
		int result = 0;
		final Vec3 yawNorm;
		yawNorm = scratchVecBW;
		yawNorm.x = bodies[b].rotationMatrix.m02 >> 7;
		yawNorm.y = bodies[b].rotationMatrix.m12 >> 7;
		yawNorm.z = bodies[b].rotationMatrix.m22 >> 7;
		final Vec3 horiNormal;
		horiNormal = scratchVecBX;
		horiNormal.x = 128;
		horiNormal.y = 0;
		horiNormal.z = 0;
		final Vec3 tempA = scratchVecBY;
		final Vec3 tempB = scratchVecBZ;
		final Vec3 tempC = scratchVecCA;
		final Vec3 tempStrafe = scratchVecCB;
		// Front and rear points of the body
		Vec3.scaleTo(yawNorm, 215, tempA);
		Vec3.addTo(bodies[b].position, tempA, tempB);
		Vec3.subtractTo(bodies[b].position, tempA, tempC);
		Vec3.tripleCross(yawNorm, horiNormal, yawNorm, tempStrafe);
		Vec3[] collisionPosition;
		collisionPosition = this.curbNormals;
		collisionPosition[0] = scratchVecCF;
		collisionPosition[1] = scratchVecCG;
		collisionPosition[2] = scratchVecCH;
		collisionPosition[3] = scratchVecCI;
		final Vec3 temp = scratchVecCC;
		// Four corner points of the body
		Vec3.scaleTo(tempStrafe, 136, tempA);
		Vec3.addTo(tempB, tempA, collisionPosition[0]);
		Vec3.subtractTo(tempB, tempA, collisionPosition[1]);
		Vec3.addTo(tempC, tempA, collisionPosition[2]);
		Vec3.subtractTo(tempC, tempA, collisionPosition[3]);
		// Corners beyond the left side
		for (int j = 0; j < 4; j++) {
			if (this.contactCount < 22 && collisionPosition[j].y >= 25600 && collisionPosition[j].y <= 27136 &&
				collisionPosition[j].z >= 0 && collisionPosition[j].z <= 1290 &&
				collisionPosition[j].x <= -1024) {
				MotionState ms = contactList[this.contactCount];
				result = 1;
				ms.cycle = b;
				ms.phase = -1;
				ms.position.x = 128;
				ms.position.y = 0;
				ms.position.z = 0;
				ms.velocity.set(collisionPosition[j]);
				Vec3.subtractTo(ms.velocity, bodies[b].position, temp);
				Vec3.cross(bodies[b].angularVelocity, temp, scratchVecCJ);
				Vec3.cross(bodies[b].angularVelocity, scratchVecCJ, scratchVecCJ);
				Vec3.addTo(bodies[b].linearAcceleration, scratchVecCJ, scratchVecCJ);
				Vec3.cross(bodies[b].angularAcceleration, temp, scratchVecCK);
				Vec3.addTo(scratchVecCJ, scratchVecCK, ms.orientation);
				// Velocity of the contact point
				Vec3.cross(bodies[b].worldAngularVelocity, temp, ms.acceleration);
				ms.acceleration.add(bodies[b].velocity);
				Vec3.tripleCross(ms.position, ms.acceleration, ms.position, ms.target);
				ms.target.negate();
				ms.target.normalize();
				// Corner positions are not recomputed after a push, so each qualifying corner adds
				// its own overshoot. Example: corners at -1100 and -1050 move the body by 76 + 26
				// = 102.
				this.contactCount++;
				val[0]++;
				// Push the body back inside
				bodies[b].position.x -= (collisionPosition[j].x + 1024);
			}
		}
		if (result != 0) {
			return result;
		}
		// Corners beyond the right side
		for (int j = 0; j < 4; j++) {
			if (this.contactCount < 22 && collisionPosition[j].y >= 25600 && collisionPosition[j].y <= 27136 &&
				collisionPosition[j].z >= 0 && collisionPosition[j].z <= 1290 &&
				collisionPosition[j].x >= 1024) {
				MotionState ms = contactList[this.contactCount];
				result = 1;
				ms.cycle = b;
				ms.phase = -1;
				ms.position.x = -128;
				ms.position.y = 0;
				ms.position.z = 0;
				ms.velocity.set(collisionPosition[j]);
				Vec3.subtractTo(ms.velocity, bodies[b].position, temp);
				Vec3.cross(bodies[b].angularVelocity, temp, scratchVecCD);
				Vec3.cross(bodies[b].angularVelocity, scratchVecCD, ms.orientation);
				Vec3.cross(bodies[b].angularAcceleration, temp, scratchVecCD);
				ms.orientation.add(bodies[b].linearAcceleration).add(scratchVecCD);
				// Velocity of the contact point
				Vec3.cross(bodies[b].worldAngularVelocity, temp, ms.acceleration);
				ms.acceleration.add(bodies[b].velocity);
				Vec3.tripleCross(ms.position, ms.acceleration, ms.position, ms.target);
				ms.target.negate();
				ms.target.normalize();
				// Example: a corner at x 1050 moves the body back by 26.
				this.contactCount++;
				val[0]++;
				// Push the body back inside
				bodies[b].position.x -= (collisionPosition[j].x - 1024);
			}
		}
		return result;
	}

	/** Add the side wall contacts of a body; returns 1 if any was found. */
	private int addBodyContacts(int b, MotionState[] contactList, int[] val) {
		int result = 0;
		// Both builders always run, barrier first, so barrier contacts take the lower slots. Each
		// checks the 22-slot limit itself.
		int barrierContactCount = addBarrierContacts(b, contactList, val);
		int curbContactCount = addCurbContacts(b, contactList, val);
		if (barrierContactCount > 0 || curbContactCount > 0) {
			result = 1;
		}
		return result;
	}

	/**
	 * Apply a linear and angular impulse for each contact found, using the contact
	 * point and normal.
	 */
	private void applyForces() {
		// response is used for contacts with a fixed surface, bounce for the ball's side of a
		// body-body contact, and mRG for each non-ball side.
		final int response = 178;
		final int bounce = 140;
		final int mRG = 283;
		final Vec3 vel0 = scratchVecCP;
		final Vec3 vel1 = scratchVecCQ;
		final Vec3 temp = scratchVecCR;
		// Walks every contact detectCollisions stored. A phase of -1 marks a contact with a fixed
		// surface; any other phase is the second body.
		for (int n = 0; n < this.contactCount; n++) {
			final int b = this.contacts[n].cycle;
			final int i = this.contacts[n].phase;
			final MotionState ms = this.contacts[n];
			if (b == -1 || b == i) {
				continue;
			}
			// Body-body contacts
			if (i != -1) {
				Vec3.subtractTo(ms.velocity, bodies[b].position, vel0);
				Vec3.subtractTo(ms.velocity, bodies[i].position, vel1);
				// velItem is the relative velocity along the tangent; it is only tested once the
				// impulses are set up.
				final int velItem = Vec3.dot(ms.acceleration, ms.target);
				// Rotational part of the impulse denominator for both bodies
				Vec3.cross(vel0, ms.position, scratchVecCL);
				Matrix3.transformRowVector(scratchVecCL, bodies[b].worldInverseInertia, scratchVecCM);
				Vec3.cross(scratchVecCM, vel0, scratchVecCN);
				// Each body adds normal · ((inverse inertia of (arm × normal)) × arm) to the
				// denominator, the rotational resistance at its arm.
				final int CAaRbest = Vec3.dot(ms.position, scratchVecCN);
				Vec3.cross(vel1, ms.position, scratchVecCL);
				Matrix3.transformRowVector(scratchVecCL, bodies[i].worldInverseInertia, scratchVecCM);
				Vec3.cross(scratchVecCM, vel1, scratchVecCN);
				int CAaRb = CAaRbest + Vec3.dot(ms.position, scratchVecCN);
				// Example: the ball (804) and a body of 192 give 20 + 85 = 105 from the mass
				// terms; with a rotational sum of 195 the denominator is 300.
				int denominator = ((16384 / bodies[b].mass) + (16384 / bodies[i].mass) + CAaRb);
				// Impulse for the ball
				int force0 = (-bounce * Vec3.dot(ms.acceleration, ms.position) / denominator);
				// Impulse for the other bodies
				int force1 = (-mRG * Vec3.dot(ms.acceleration, ms.position) / denominator);
				// Example: normal speed -500 with denominator 300 gives force0 = 70000 / 300 = 233
				// and force1 = 141500 / 300 = 471. force1 goes to each non-ball side, and force0
				// replaces it on the ball's side.
				int[] partyMember = { b, i };
				int[] cpCompare = { force1, force1 };
				Vec3[] positionList;
				positionList = scratchMatrixArray;
				positionList[0] = vel0;
				positionList[1] = vel1;
				// Per side, verLockTurn scales the impulse-derived velocity and spin changes,
				// turnLockVer then scales the velocity, and verLockTurnL the world spin. The
				// ball's side uses 128, 125 and 125 instead of 120, 125 and 120.
				int[] verLockTurn = { 20 + 100, 20 + 100 };
				int[] turnLockVer = { 25 + 100, 25 + 100 };
				int[] verLockTurnL = { 20 + 100, 20 + 100 };
				int[] multiplier = { 1, -1 };
				// The ball uses its own impulse and damping
				if (b == 0) {
					cpCompare[0] = force0;
					verLockTurn[0] = 128;
					turnLockVer[0] = 125;
					verLockTurnL[0] = 125;
				} else if (i == 0) {
					cpCompare[1] = force0;
					verLockTurn[1] = 128;
					turnLockVer[1] = 125;
					verLockTurnL[1] = 125;
				}
				// A contact with no tangential relative motion is skipped entirely, including its
				// normal impulse.
				if (velItem == 0) {
					continue;
				}
				// k = 0 is body b with the normal impulse as given, and k = 1 is body i with it
				// negated. The tangent term uses cpCompare unsigned for both.
				for (int k = 0; k < 2; k++) {
					force1 = (multiplier[k] * cpCompare[k]);
					// Linear impulse
					Vec3.scaleTo(ms.position, force1, scratchVecCS);
					Vec3.scaleTo(ms.target, (21 * cpCompare[k]) >> 7, scratchVecCT);
					// The velocity change is (normal * signed impulse + target * (21 * impulse >>
					// 7)) / mass, scaled by verLockTurn.
					Vec3.scaleTo(scratchVecCS.add(scratchVecCT).divide(bodies[partyMember[k]].mass), verLockTurn[k], scratchVecCS);
					bodies[partyMember[k]].velocity.add(scratchVecCS);
					Vec3.scaleTo(bodies[partyMember[k]].velocity, turnLockVer[k], bodies[partyMember[k]].velocity);
					// Angular impulse
					Vec3.scaleTo(ms.target, (21 * cpCompare[k]) >> 7, scratchVecCS);
					Vec3.scaleTo(ms.position, force1, temp);
					temp.add(scratchVecCS);
					// positionList[k] is that body's own arm from its center to the contact point.
					Vec3.cross(positionList[k], temp, scratchVecCL);
					Matrix3.transformRowVector(scratchVecCL, bodies[partyMember[k]].worldInverseInertia, scratchVecCM);
					Vec3.scaleTo(scratchVecCM, verLockTurn[k], scratchVecCN);
					bodies[partyMember[k]].worldAngularVelocity.add(scratchVecCN);
					Vec3.scaleTo(bodies[partyMember[k]].worldAngularVelocity, verLockTurnL[k], bodies[partyMember[k]].worldAngularVelocity);
					// Model-space angularVelocity is rebuilt from the new world spin, so step
					// integrates the updated value.
					Quaternion.rotateVectorInverse(bodies[partyMember[k]].orientation, bodies[partyMember[k]].worldAngularVelocity, bodies[partyMember[k]].angularVelocity);
				}
			} else {
				// Contact with the ground or a wall
				Vec3.subtractTo(ms.velocity, bodies[b].position, vel0);
				// Single-body impulse against a fixed surface: -178 times normal speed over (16384
				// / mass plus a rotational term). Example: mass 192, normal speed -300 and a
				// rotational term of 15 give 53400 / 100 = 534.
				int force1 = (-response * Vec3.dot(ms.acceleration, ms.position));
				Vec3 tempa = scratchVecCN;
				Vec3.cross(vel0, ms.position, scratchVecCL);
				Matrix3.transformRowVector(scratchVecCL, bodies[b].worldInverseInertia, tempa);
				Vec3.cross(tempa, vel0, scratchVecCS);
				int quo = Vec3.dot(ms.position, scratchVecCS);
				force1 /= ((16384 / bodies[b].mass) + quo);
				// With a tangential component, include friction along the tangent
				if (Math.abs(Vec3.dot(ms.acceleration, ms.target)) > 0) {
					// Both branches scale the velocity and spin changes by 100 and the resulting
					// velocity and spin by 110. They differ only in the tangent term 21 * impulse
					// >> 7 along target.
					Vec3.scaleTo(ms.target, (21 * force1) >> 7, scratchVecCS);
					Vec3.scaleTo(ms.position, force1, tempa);
					tempa.add(scratchVecCS);
					Vec3.scaleTo(tempa.divide(bodies[b].mass), 100, scratchVecCS);
					bodies[b].velocity.add(scratchVecCS);
					Vec3.scaleTo(bodies[b].velocity, 110, bodies[b].velocity);
					Vec3.scaleTo(ms.target, (21 * force1) >> 7, scratchVecCS);
					Vec3.scaleTo(ms.position, force1, scratchVecCT);
					scratchVecCT.add(scratchVecCS);
					Vec3.cross(vel0, scratchVecCT, tempa);
					Matrix3.transformRowVector(tempa, bodies[b].worldInverseInertia, scratchVecCL);
					Vec3.scaleTo(scratchVecCL, 100, scratchVecCL);
					bodies[b].worldAngularVelocity.add(scratchVecCL);
					Vec3.scaleTo(bodies[b].worldAngularVelocity, 110, bodies[b].worldAngularVelocity);
					Quaternion.rotateVectorInverse(bodies[b].orientation, bodies[b].worldAngularVelocity, bodies[b].angularVelocity);
				} else {
					// Impulse along the normal only
					Vec3.scaleTo(ms.position, force1, scratchVecCS);
					bodies[b].velocity.add(scratchVecCS.divide(bodies[b].mass).scale(100)).scale(110);
					Vec3.scaleTo(ms.position, force1, scratchVecCO);
					Vec3.cross(vel0, scratchVecCO, scratchVecCO);
					Matrix3.transformRowVector(scratchVecCO, bodies[b].worldInverseInertia, scratchVecCO);
					bodies[b].worldAngularVelocity.add(scratchVecCO.scale(100)).scale(110);
					Quaternion.rotateVectorInverse(bodies[b].orientation, bodies[b].worldAngularVelocity, bodies[b].angularVelocity);
				}
			}
		}
	}

	/**
	 * Check the boundaries and state changes of a body. The ball only gets the
	 * lane limits; the other bodies are damped, stopped and moved between states.
	 */
	private void enforceLimits(int b) {
		int n;
		GameState c = this.bodies[b];
		// The ball gets only the limits in this branch and none of the b != 0 rules below.
		if (b == 0) {
			// Keep the ball above the ground
			if (c.velocity.z < 0) {
				// Only a falling ball is clamped, to z = 175, its radius.
				if (this.bodies[0].position.z < 175) {
					c.velocity.z = 0;
					c.position.z = 175;
				}
			}
			// Side limits
			if (c.position.x < -742) {
				// Passing ±742 snaps the ball to ±921 at z -51 and stops its sideways motion; the
				// next step then takes the side branch in step.
				c.position.x = -921;
				c.position.z = -51;
				c.velocity.x = 0;
			}
			if (c.position.x > 742) {
				c.position.x = 921;
				c.position.z = -51;
				c.velocity.x = 0;
			}
			// Stop at the end of the lane, otherwise keep a minimum forward speed
			if (this.bodies[0].position.y >= 27648) {
				c.position.y = 27648;
				c.position.z = -500;
				c.velocity.x = 0;
				c.velocity.y = 0;
				c.velocity.z = 0;
				c.state = 0;
			} else if (c.velocity.y < 320) {
				// Before the lane end, the ball's forward speed is raised to at least 320.
				c.velocity.y = 320;
			}
		}
		// Damp bodies close to the ground
		if (b != 0 && c.position.z - 68 <= 800 && c.state != 81 && c.state != 91) {
			// Damping by |m22| for non-ball bodies low enough, outside states 81 and 91. From 3000
			// to 5000 it scales velocity by 50 and spin by 22, from 2000 to 3000 by 45 and 20, and
			// at 2000 or below by 25 and 12. Boundary values take the first matching branch, so
			// 3000 gets 50 and 22.
			if (Math.abs(c.rotationMatrix.m22) <= 5000 && Math.abs(c.rotationMatrix.m22) >= 3000) {
				c.velocity.scale(50);
				c.angularVelocity.scale(22);
			} else if (Math.abs(c.rotationMatrix.m22) <= 3000 && Math.abs(c.rotationMatrix.m22) >= 2000) {
				c.velocity.scale(45);
				c.angularVelocity.scale(20);
			} else if (Math.abs(c.rotationMatrix.m22) <= 2000 && Math.abs(c.rotationMatrix.m22) >= 1000) {
				c.velocity.scale(25);
				c.angularVelocity.scale(12);
			} else if (Math.abs(c.rotationMatrix.m22) <= 1000) {
				c.velocity.scale(25);
				c.angularVelocity.scale(12);
			}
		}
		// An |m22| of 500 or less within 1000 above z 68 adds a 65 scaling on top of the tier
		// above.
		if (b != 0 && Math.abs(c.rotationMatrix.m22) <= 500 && c.position.z - 68 <= 1000 && c.state != 81 && c.state != 91) {
			c.velocity.scale(65);
			c.angularVelocity.scale(65);
		}
		// Bring bodies to rest on the ground
		if (b != 0 && c.position.z - 68 <= 120 && Math.abs(c.rotationMatrix.m22) <= 4000 && c.state != 81 && c.state != 61) {
			// A slow body with |m22| at most 4000 and its center at most 120 above 68 is stopped,
			// set to z = 68 and moved to 41, which step does not integrate.
			if (isNearRest(b, 10, 10)) {
				c.velocity.x = 0;
				c.velocity.y = 0;
				c.velocity.z = 0;
				c.angularVelocity.x = 0;
				c.angularVelocity.y = 0;
				c.angularVelocity.z = 0;
				c.position.z = 68;
				c.state = 41;
			}
			if (c.state == 41) {
				c.velocity.x = 0;
				c.velocity.y = 0;
				c.velocity.z = 0;
				c.angularVelocity.x = 0;
				c.angularVelocity.y = 0;
				c.angularVelocity.z = 0;
			}
		}
		// Bodies near the sides switch to state 91
		if (b != 0 && (c.position.x <= -896 || c.position.x >= 896) && c.state != 81
				&& Math.abs(c.position.z - 68) < 128 && Math.abs(c.rotationMatrix.m22) <= 1000) {
			// Entering 91 near x = ±896 damps the body once and switches on the +y force in
			// accumulateForces.
			c.velocity.scale(80);
			c.angularVelocity.scale(60);
			c.state = 91;
		}
		// Send bodies back to the lane if they leave the side limits
		if (b != 0 && (c.position.x <= -1024 || c.position.x >= 1024)) {
			// A body past ±1024 is put back at ±742 on its own side, with its velocity unchanged.
			final int sn = (c.position.x > 0 ? 1 : -1);
			c.position.x = 742 * sn;
		}
		// Height limit before the end of the lane
		if (b != 0 && c.position.z >= 819 && c.position.y < 27136) {
			// Before y 27136, height is capped at 819 and upward velocity is reversed, so the body
			// bounces off that ceiling.
			c.position.z = 819;
			if (c.velocity.z > 0) {
				c.velocity.z = -c.velocity.z;
			}
		}
		// Bodies past the end of the lane
		if (b != 0 && c.position.y > 27136) {
			// State 81 switches accumulateForces to the stronger gravity factor of 6300.
			c.state = 81;
		}
		// Move bodies that drive too far back, keeping their vertical speed
		if (b != 0 && c.position.y > 3473664 && 81 == c.state) {
			// Only the z velocity survives, and y is set to 111 << 8 = 28416.
			n = c.velocity.z;
			c.position.y = 111 << 8;
			c.velocity.x = 0;
			c.velocity.y = 0;
			c.velocity.z = 0;
			c.velocity.z = n;
			c.angularVelocity.x = 0;
			c.angularVelocity.y = 0;
			c.angularVelocity.z = 0;
		}
		if (b != 0 && (c.position.y >= 3473664 && c.position.z <= -1290 || c.position.z <= -1290) && 81 == c.state) {
			// The condition holds for every state 81 body at z -1290 or lower. State 61 is in none
			// of the integrate, force or contact lists here.
			c.state = 61;
		}
		// Keep bodies in state 21 at spawn height
		if (b != 0 && c.state == 21) {
			// State 21 bodies keep the spawn height 204, whatever their integrated z.
			c.position.z = 204;
		}
		// Return upright bodies at rest to state 21
		if (b != 0 && c.state == 31 && isNearRest(b, 5, 5) && Math.abs(c.rotationMatrix.m12) < 10 && Math.abs(c.rotationMatrix.m02) < 10) {
			// A state 31 body with speed and spin below 5 on each axis and tilt terms m12 and m02
			// below 10 is stopped and returned to 21. A center below 68 is first lifted to 204.
			c.velocity.x = 0;
			c.velocity.y = 0;
			c.velocity.z = 0;
			c.angularVelocity.x = 0;
			c.angularVelocity.y = 0;
			c.angularVelocity.z = 0;
			if (c.position.z < 68) {
				c.position.z = 204;
			}
			c.state = 21;
		}
	}

	/**
	 * Push bodies that sank into the ground back up and slow their vertical speed.
	 */
	private void dampenSlowBodies() {
		final MotionState[] contactList = this.contacts;
		// All bodies except the ball (index 0)
		for (int i = 1; i < 11; i++) {
			// Only slots 0 and 1 are cleared, and only contacts[0], the first ground corner found
			// for this body, is read.
			this.contactCount = 0;
			contactList[0].reset();
			contactList[1].reset();
			if (bodies[i].state == 31) {
				addWallContacts(i, contactList);
			}
			// A first corner more than 10 below ground lifts the body by that depth and cuts its z
			// velocity to an eighth. Example: a corner at z -40 raises z by 40, and a z velocity
			// of -90 becomes -11.
			if (this.contacts[0].velocity.z < -10 && bodies[i].state != 21 && bodies[i].state != 81) {
				bodies[i].position.z -= this.contacts[0].velocity.z;
				bodies[i].velocity.z /= 8;
			}
		}
	}

	/**
	 * Check if a body does not have any significant movement or offset delta. This
	 * function does not check the orientation.
	 */
	private boolean isNearRest(int b, int dGT10, int oGT10) {
		// Limits are strict, so a component equal to the threshold counts as moving. enforceLimits
		// passes 10 for grounding and 5 for returning to state 21.
		if (Math.abs(bodies[b].velocity.x) < dGT10 && Math.abs(bodies[b].velocity.y) < dGT10
				&& Math.abs(bodies[b].velocity.z) < dGT10 && Math.abs(bodies[b].angularVelocity.x) < oGT10
				&& Math.abs(bodies[b].angularVelocity.y) < oGT10 && Math.abs(bodies[b].angularVelocity.z) < oGT10) {
			return true;
		}
		return false;
	}

	/** Divisors of the forward push, indexed by speed / 200 */
	public static final int[] PUSH_DIVISORS = new int[] { 100, 50, 10, 8, 7, 7, 6, 6, 5, 5, 5, 5, 5, 5, 5 };
	/**
	 * Static scratch objects shared by all instances and all methods; a value in one lasts only
	 * until the next method that writes it.
	 */
	static Matrix3 rotationTmpE = new Matrix3();
	static Matrix3 rotationTmpF = new Matrix3();
	static Matrix3 rotationTmpG = new Matrix3();
	static Quaternion matrixOps = new Quaternion();
	static Vec3 scratchVecI = new Vec3();
	static Vec3 scratchVecJ = new Vec3();
	static Vec3 scratchVecK = new Vec3();
	static Vec3 scratchVecL = new Vec3();
	static Vec3 scratchVecM = new Vec3();
	static Vec3 scratchVecN = new Vec3();
	static Vec3 scratchVecO = new Vec3();
	static Vec3 scratchVecP = new Vec3();
	static Vec3 scratchVecQ = new Vec3();
	static Vec3 scratchVecR = new Vec3();
	static Vec3 scratchVecS = new Vec3();
	static Vec3 scratchVecT = new Vec3();
	static Vec3 scratchVecU = new Vec3();
	static Vec3 scratchVecV = new Vec3();
	static Vec3 scratchVecW = new Vec3();
	static Vec3 scratchVecX = new Vec3();
	static Vec3 scratchVecY = new Vec3();
	static Vec3 scratchVecZ = new Vec3();
	static Vec3 scratchVecAA = new Vec3();
	static Vec3 scratchVecAB = new Vec3();
	static Vec3 scratchVecAC = new Vec3();
	static Vec3 scratchVecAD = new Vec3();
	static Vec3 scratchVecAE = new Vec3();
	static Vec3 scratchVecAF = new Vec3();
	static Vec3 scratchVecAG = new Vec3();
	static Vec3 scratchVecAH = new Vec3();
	static Vec3 scratchVecAI = new Vec3();
	static Vec3 scratchVecAJ = new Vec3();
	static Vec3 scratchVecAK = new Vec3();
	static Vec3 scratchVecAL = new Vec3();
	static Vec3 scratchVecAM = new Vec3();
	static Vec3 scratchVecAN = new Vec3();
	static Vec3 scratchVecAO = new Vec3();
	static Vec3 scratchVecAP = new Vec3();
	static Vec3 scratchVecAQ = new Vec3();
	static Vec3 scratchVecAR = new Vec3();
	/**
	 * Its two slots are bound to scratchVecAF and scratchVecAG by addHeadOnContact before
	 * Vec3.collide fills them.
	 */
	static Vec3[] scratchPairArray = new Vec3[2];
	static Vec3 scratchVecAT = new Vec3();
	static Vec3 scratchVecAU = new Vec3();
	static Vec3 scratchVecAV = new Vec3();
	static Vec3 scratchVecAW = new Vec3();
	static Vec3 scratchVecAX = new Vec3();
	static Vec3 scratchVecAY = new Vec3();
	static Vec3 scratchVecAZ = new Vec3();
	static Vec3 scratchVecBA;
	/**
	 * addWallContacts points the four slots at static scratch vectors before writing corners into
	 * them.
	 */
	Vec3[] wallNormals = new Vec3[4];
	static Vec3 scratchVecBC;
	static Vec3 scratchVecBD;
	static Vec3 scratchVecBE;
	static Vec3 scratchVecBF;
	static Vec3 scratchVecBG;
	static Vec3 scratchVecBH;
	static Vec3 scratchVecBI;
	static Vec3 scratchVecBJ;
	static Vec3 scratchVecBK;
	static Vec3 scratchVecBL;
	static Vec3 scratchVecBM;
	static Vec3 scratchVecBN;
	static Vec3 scratchVecBO;
	static Vec3 scratchVecBP;
	static Vec3 scratchVecBQ;
	/**
	 * Used by addCurbContacts, which binds its slots to scratchVecBS through scratchVecBV.
	 */
	Vec3[] barrierNormals = new Vec3[4];
	static Vec3 scratchVecBS;
	static Vec3 scratchVecBT;
	static Vec3 scratchVecBU;
	static Vec3 scratchVecBV;
	static Vec3 scratchVecBW;
	static Vec3 scratchVecBX;
	static Vec3 scratchVecBY;
	static Vec3 scratchVecBZ;
	static Vec3 scratchVecCA;
	static Vec3 scratchVecCB;
	static Vec3 scratchVecCC;
	static Vec3 scratchVecCD;
	/**
	 * Used by addBarrierContacts, which binds its slots to scratchVecCF through scratchVecCI.
	 */
	Vec3[] curbNormals = new Vec3[4];
	static Vec3 scratchVecCF;
	static Vec3 scratchVecCG;
	static Vec3 scratchVecCH;
	static Vec3 scratchVecCI;
	static Vec3 scratchVecCJ;
	static Vec3 scratchVecCK;
	static Vec3 scratchVecCL;
	static Vec3 scratchVecCM;
	static Vec3 scratchVecCN;
	static Vec3 scratchVecCO;
	static Vec3 scratchVecCP;
	static Vec3 scratchVecCQ;
	static Vec3 scratchVecCR;
	static Vec3 scratchVecCS;
	static Vec3 scratchVecCT;
	/**
	 * Bound by applyForces to the two bodies' contact arms before its per-side loop.
	 */
	static Vec3[] scratchMatrixArray;

	static {
		new Vec3();
		new Vec3();
		new Vec3();
		new Vec3();
		new Vec3();
		new Vec3();
		new Vec3();
		new Vec3();
		new Vec3();
		// The scratch vectors declared without initializers are created here, when the class is
		// first initialized, before any method can use them.
		scratchVecBA = new Vec3();
		new Vec3();
		scratchVecBC = new Vec3();
		scratchVecBD = new Vec3();
		scratchVecBE = new Vec3();
		scratchVecBF = new Vec3();
		scratchVecBG = new Vec3();
		scratchVecBH = new Vec3();
		scratchVecBI = new Vec3();
		scratchVecBJ = new Vec3();
		scratchVecBK = new Vec3();
		scratchVecBL = new Vec3();
		scratchVecBM = new Vec3();
		scratchVecBN = new Vec3();
		scratchVecBO = new Vec3();
		scratchVecBP = new Vec3();
		scratchVecBQ = new Vec3();
		scratchVecBS = new Vec3();
		scratchVecBT = new Vec3();
		scratchVecBU = new Vec3();
		scratchVecBV = new Vec3();
		scratchVecBW = new Vec3();
		scratchVecBX = new Vec3();
		scratchVecBY = new Vec3();
		scratchVecBZ = new Vec3();
		scratchVecCA = new Vec3();
		scratchVecCB = new Vec3();
		scratchVecCC = new Vec3();
		scratchVecCD = new Vec3();
		scratchVecCF = new Vec3();
		scratchVecCG = new Vec3();
		scratchVecCH = new Vec3();
		scratchVecCI = new Vec3();
		scratchVecCJ = new Vec3();
		scratchVecCK = new Vec3();
		scratchVecCL = new Vec3();
		scratchVecCM = new Vec3();
		scratchVecCN = new Vec3();
		new Vec3();
		scratchVecCO = new Vec3();
		new Vec3();
		scratchVecCP = new Vec3();
		scratchVecCQ = new Vec3();
		scratchVecCR = new Vec3();
		scratchVecCS = new Vec3();
		scratchVecCT = new Vec3();
		scratchMatrixArray = new Vec3[2];
	}
}
