final class CarSimulator {
	/** Tick presets for the player car, indexed 0-4 */
	static final int[] SPEED_LIMITS = { 684, 704, 705, 713, 723 };

	/** All cars; index 0 is the player */
	GameState[] cars = new GameState[11];

	/** Has the player collided with another car? */
	boolean timedOut;

	/** Contact buffer shared by the collision passes, two slots per car */
	private MotionState[] contacts = new MotionState[22];
	private int contactCount;
	/** Results of the last car-car checks, per pair of cars */
	private int[][] contactState = new int[11][11];

	CarSimulator() {
		for (int i = 0; i < 22; i++) {
			contacts[i] = new MotionState();
		}
		for (int i = 0; i < 11; i++) {
			cars[i] = new GameState();
		}
	}

	/**
	 * Spawn cars at new locations. The player is reset first, the other ten cars
	 * are placed at the given positions.
	 */
	final void setup(int[][] positions) {
		this.timedOut = false;
		cars[0].reset();
		int[][] targets = positions;
		for (int i = 0; i < 10; i++) {
			GameState c = cars[i + 1];
			c.reset();
			// Positions are given in tenths and converted to fixed point
			c.position.x = (targets[i][0] << 7) / 10;
			c.position.y = (targets[i][1] << 7) / 10;
			c.position.z = 204;
		}

		// Reset orientation, mass and state of every car
		for (int i = 0; i < 11; i++) {
			GameState c = cars[i];
			Quaternion.fromEuler(0, 0, 0, c.spawner);
			c.spawner.normalize();
			Quaternion.toMatrix(c.spawner, c.cooldownTimer);
			boolean isPlayer = false;
			if (i == 0) {
				isPlayer = true;
			}
			resetCar(c, isPlayer);
			setCarState(c, isPlayer);
		}
	}

	/**
	 * Advance all active cars by one step of the given length, then find and
	 * resolve collisions.
	 */
	final void step(int delta) {
		final Vec3 temp = scratchVecI;
		final int collisionState;
		int firstCar = 0;
		GameState c;

		// Calculate forces and torques
		updateEngines();

		// Player beyond the side limits
		if ((c = cars[0]).position.x >= 742 || c.position.x <= -742) {
			if (c.position.y <= 0) {
				c.position.y = 50;
			}
			c.position.y += (cars[0].velocity.y * delta) >> 7;
			c.position.x = (cars[0].position.x > 0 ? 1 : -1) * 921;
			c.position.z = 51;
			// Stop the player at the end of the track
			if (c.position.y >= 27648) {
				c.position.y = 27648;
				c.position.z = -500;
				c.velocity.x = 0;
				c.velocity.y = 0;
				c.velocity.z = 0;
				c.level = 0;
			}
			firstCar = 1;
		}

		// Integrate all cars in an active state
		for (int i = firstCar; i < 11; i++) {
			if ((c = cars[i]).level == 21 || c.level == 31 || c.level == 81 || c.level == 91) {
				// Linear acceleration from the accumulated force
				Vec3.divideTo(c.bounds, c.tick, temp);
				c.rotation.set(temp);

				// Update velocity and position
				Vec3.scaleTo(temp, delta, scratchVecJ);
				c.velocity.add(scratchVecJ);
				Vec3.scaleTo(c.velocity, delta, scratchVecJ);
				c.position.add(scratchVecJ);

				// Angular acceleration
				integrateCar(i);

				// Update spin
				Vec3.scaleTo(c.scale, delta, scratchVecJ);
				c.offset.add(scratchVecJ);

				// Update orientation from the spin
				Quaternion.multiplyVector(c.spawner, c.offset, matrixOps);
				Quaternion.scale(matrixOps, delta / 2, matrixOps);
				c.spawner.add(matrixOps);
				c.spawner.normalize();

				// Rotate needed data to model space
				Quaternion.rotateVectorInverse(c.spawner, c.velocity, c.acceleration);
				Quaternion.rotateVector(c.spawner, c.offset, c.lastPosition);
				Quaternion.rotateVector(c.spawner, c.scale, c.lastVelocity);

				// Transform the inverse inertia tensor into world space
				Quaternion.toMatrix(c.spawner, rotationTmpE);
				rotationTmpE.transpose(rotationTmpF);
				Matrix3.multiply(rotationTmpE, c.moveTimer, rotationTmpG);
				Matrix3.multiply(rotationTmpG, rotationTmpF, c.effectTimer);

				c.cooldownTimer.copyFrom(rotationTmpE);
				Quaternion.toEulerAngles(c.spawner, c.target);

				// Enforce limits on all active cars
				enforceLimits(i);
			}
		}

		// Find and handle collisions
		collisionState = detectCollisions();
		if (collisionState == 2) {
			applyForces();
		}

		// Push cars out of the ground
		dampenSlowCars();
	}

	/** Check if the car has come to rest inside the finish area */
	final boolean isHit(int carId) {
		if (cars[carId].level != 31) {
			return false;
		}
		Vec3 velocity = cars[carId].velocity;
		Vec3 offset = cars[carId].offset;
		Vec3 position = cars[carId].position;
		Matrix3 orientation = cars[carId].cooldownTimer;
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

	/** Set the player tick to one of the presets 0-4 */
	final void setLane(int level) {
		if (level < 0) {
			level = 0;
		}
		if (level > 4) {
			level = 4;
		}
		cars[0].tick = SPEED_LIMITS[level];
	}

	// ---------------------------------------------------------------------------
	// Internal methods
	// ---------------------------------------------------------------------------

	/** Accumulate the driving forces of all cars, then resolve ground contacts */
	private void updateEngines() {
		for (int i = 0; i < 11; i++) {
			final GameState c;
			if ((c = cars[i]).level == 31 || c.level == 81 || c.level == 91) {
				c.bounds.x = 0;
				c.bounds.y = 0;
				c.bounds.z = 0;
				c.anchor.x = 0;
				c.anchor.y = 0;
				c.anchor.z = 0;

				final int speed = c.velocity.length();

				// Gravity, stronger in state 81
				if (c.level == 81) {
					c.bounds.z += (-6300 * c.tick) >> 7;
				} else {
					c.bounds.z += (-1050 * c.tick) >> 7;
				}

				if (c.level == 91) {
					c.bounds.y += (1050 * c.tick) >> 7;
				}

				// Forward push depending on the current speed
				if (c.level == 31) {
					final int bucket;
					final int index;
					if ((bucket = (speed / 200)) < (ENGINE_SCALE).length) {
						index = bucket;
					} else {
						index = (ENGINE_SCALE).length - 1;
					}
					c.bounds.y += speed / ENGINE_SCALE[index];
				}

				Vec3.divideTo(c.bounds, c.tick, c.rotation);
				integrateCar(i);
			}
		}
		resolveContacts();
	}

	/** Compute the angular acceleration from the torque and the current spin */
	private void integrateCar(int i) {
		GameState c;
		Matrix3.transformVector((c = cars[i]).inertia, c.offset, scratchVecK);
		Vec3.cross(c.offset, scratchVecK, scratchVecK);
		Vec3.subtractTo(c.anchor, scratchVecK, scratchVecK);
		Matrix3.transformVector(c.moveTimer, scratchVecK, c.scale);
	}

	/** Set mass and inertia tensor of a car */
	private static void resetCar(GameState c, boolean isPlayer) {
		if (isPlayer) {
			c.tick = 804;
			c.inertia.m00 = 76945;
			c.inertia.m11 = 76945;
			c.inertia.m22 = 76945;
		} else {
			c.tick = 192;
			c.inertia.m00 = 12774;
			c.inertia.m11 = 12774;
			c.inertia.m22 = 10482;
		}
		c.inertia.m01 = 0;
		c.inertia.m02 = 0;
		c.inertia.m10 = 0;
		c.inertia.m12 = 0;
		c.inertia.m20 = 0;
		c.inertia.m21 = 0;
		c.inertia.invert(c.moveTimer);
	}

	/** Set the initial state and collision radius of a car */
	private static void setCarState(GameState c, boolean isPlayer) {
		c.level = 21;
		if (isPlayer) {
			c.phase = 175;
			return;
		}
		c.phase = 271;
	}

	/** Find ground and wall contacts of each car and apply the contact forces. */
	private void resolveContacts() {
		final Vec3 pos = scratchVecQ;
		final Vec3 col = scratchVecR;
		final Vec3 quad = scratchVecS;
		final Vec3 diff = scratchVecT;
		final MotionState[] contactList = this.contacts;
		for (int i = 0; i < 11; i++) {
			this.contactCount = 0;
			int collisionState = 0;
			for (int j = 0; j < 4; j++) {
				contactList[j].reset();
			}
			final GameState c;
			if ((c = cars[i]).level == 31) {
				if (0 == i) {
					collisionState = addGroundContact(i, contactList);
				} else {
					collisionState = addWallContacts(i, contactList);
				}

			}
			if (collisionState == 2 || collisionState == 2) {
				for (int j = 0; j < this.contactCount; j++) {
					MotionState ms;
					if ((ms = this.contacts[j]).velocity.z < 10) {
						int value = Vec3.dot(ms.acceleration, ms.position);
						if (Math.abs(value) <= 64) {
							if (Vec3.dot(ms.orientation, ms.position) <= 0) {
								// Support force shared between all contacts
								ms.orientation.copyNegatedTo(scratchVecO);
								int push = Vec3.dot(scratchVecO, ms.position);
								int scale = (c.tick / this.contactCount) * push >> 7;
								Vec3.scaleTo(ms.position, scale, pos);
								Vec3.scaleTo(ms.target, (21 * pos.length()) >> 7, col);
								Vec3.addTo(pos, col, scratchVecO);
								c.bounds.add(scratchVecO);
								// Torque of the contact force in model space
								Quaternion.rotateVectorInverse(c.spawner, pos, pos);
								Quaternion.rotateVectorInverse(c.spawner, col, col);
								Vec3.subtractTo(ms.velocity, c.position, quad);
								Quaternion.rotateVectorInverse(c.spawner, quad, quad);
								Vec3.addTo(pos, col, scratchVecO);
								Vec3.cross(quad, scratchVecO, scratchVecO);
								Vec3.scaleTo(scratchVecO, 110, scratchVecO);
								c.anchor.add(scratchVecO);
							}
						}
						// Impulse for contacts moving into the surface
						if (value <= -1 && (c.level == 31 || c.level == 91)) {
							Vec3.subtractTo(ms.velocity, c.position, diff);
							final Vec3 temp2 = scratchVecL;
							int impulse = -118 * Vec3.dot(ms.acceleration, ms.position);
							Vec3.cross(diff, ms.position, scratchVecM);
							Matrix3.transformRowVector(scratchVecM, c.effectTimer, temp2);
							Vec3.cross(temp2, diff, scratchVecO);
							int quo = Vec3.dot(ms.position, scratchVecO);
							impulse /= ((16384 / c.tick) + quo);
							Vec3.scaleTo(ms.target, (21 * impulse) >> 7, scratchVecO);
							Vec3.scaleTo(ms.position, impulse, scratchVecP);
							Vec3.addTo(scratchVecO, scratchVecP, temp2);
							Vec3.divideTo(temp2, c.tick, scratchVecO);
							c.velocity.add(scratchVecO);
							Vec3.scaleTo(c.velocity, 120, c.velocity);
							Vec3.scaleTo(ms.target, (21 * impulse) >> 7, scratchVecO);
							Vec3.scaleTo(ms.position, impulse, scratchVecP);
							Vec3.addTo(scratchVecO, scratchVecP, temp2);
							Vec3.cross(diff, temp2, temp2);
							Matrix3.transformRowVector(temp2, c.effectTimer, scratchVecN);
							c.lastPosition.add(scratchVecN);
							Vec3.scaleTo(c.lastPosition, 125, c.lastPosition);
							Quaternion.rotateVectorInverse(c.spawner, c.lastPosition, c.offset);
						}
					}
				}
			}
		}
	}

	/**
	 * Find car-car contacts for all moving cars, then the wall contacts of all
	 * colliding cars. Returns 2 if any contact was found.
	 */
	private int detectCollisions() {
		int shutdown = 0;
		int carStates = 0;
		final Vec3 temp = scratchVecU;
		final int[] value = new int[1];
		final MotionState[] contactList = this.contacts;
		for (int i = 0; i < 11; i++) {
			for (int j = 0; j < 11; j++) {
				this.contactState[i][j] = 0;
			}
		}
		this.contactCount = 0;
		for (int i = 0; i < 22; i++) {
			contactList[i].reset();
		}
		for (int i = 0; i < 11; i++) {
			final GameState carI;
			if ((carI = cars[i]).velocity.x != 0 || carI.velocity.y != 0 || carI.velocity.z != 0) {
				for (int j = 0; j < 11; j++) {
					int contactTypeValue = 0;
					final GameState carJ = cars[j];
					if (i != j) {
						// Only check cars that are active
						if (carI.level == 21 || carI.level == 31 || carI.level == 91) {
							if (carJ.level == 21 || carJ.level == 31 || carJ.level == 91) {
								if (this.contactState[i][j] == 0 || this.contactState[j][i] == 0) {
									Vec3.subtractTo(carI.position, carJ.position, temp);
									// Bounding sphere test
									if ((((temp.x * temp.x) >> 7) + ((temp.y * temp.y) >> 7) + ((temp.z * temp.z) >> 7)) < (carI.phase + carJ.phase)
											* (carI.phase + carJ.phase) >> 7) {
										value[0] = 0;
										if (i == 0 || j == 0) {
											// Contacts with the player
											if (i == 0) {
												contactTypeValue = addSideContact(j, i, contactList, value);
											} else {
												contactTypeValue = addSideContact(i, j, contactList, value);
											}
										} else {
											contactTypeValue = addHeadOnContact(i, j, contactList, value);
										}
										if (contactTypeValue == 2) {
											carI.level = 31;
											carJ.level = 31;
											if (i == 0 || j == 0) {
												this.timedOut = true;
											}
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
		// Wall contacts of all colliding cars
		for (int i = 0; i < 11; i++) {
			carStates = 0;
			value[0] = 0;
			if (cars[i].level == 31) {
				carStates = addCarContacts(i, contactList, value);
			}
			if (carStates != 0) {
				if (this.contactCount >= 22) {
					return shutdown;
				}
				shutdown = 2;
			}
		}
		return shutdown;
	}

	private int addSideContact(int b, int i, MotionState[] contactList, int[] val) {
		final int depth;
		final int width;
		Vec3 axis;
		(axis = scratchVecV).x = (cars[b].cooldownTimer.m02 >> 7);
		axis.y = (cars[b].cooldownTimer.m12 >> 7);
		axis.z = (cars[b].cooldownTimer.m22 >> 7);
		Vec3.subtractTo(cars[b].position, cars[i].position, scratchVecW);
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
			if (bx * bx + by * by > 30625) {
				// Collision outside the corner
				return 1;
			}
		}
		// Add a new collision to the contact list
		MotionState ms = contactList[this.contactCount];
		ms.cycle = b;
		ms.phase = i;
		temp.normalize();
		ms.position.set(temp);
		// Contact point at a fixed distance from the second car
		Vec3.scaleTo(temp, 175, scratchVecAC);
		Vec3.addTo(cars[i].position, scratchVecAC, ms.velocity);
		// Relative velocity of both cars at the contact point
		Vec3.subtractTo(ms.velocity, cars[b].position, pos0);
		Vec3.subtractTo(ms.velocity, cars[i].position, pos1);
		Vec3.cross(cars[b].lastPosition, pos0, scratchVecAC);
		Vec3.addTo(cars[b].velocity, scratchVecAC, vel0);
		Vec3.cross(cars[i].lastPosition, pos1, scratchVecAC);
		Vec3.addTo(cars[i].velocity, scratchVecAC, vel1);
		Vec3.subtractTo(vel0, vel1, ms.acceleration);
		// Tangent direction of the relative velocity
		Vec3.cross(ms.position, ms.acceleration, scratchVecAC);
		Vec3.cross(scratchVecAC, ms.position, ms.target);
		ms.target.normalize();
		val[0]++;
		this.contactCount++;
		return 2;
	}

	private int addHeadOnContact(int b, int i, MotionState[] contactList, int[] val) {
		Vec3 pos0;
		(pos0 = scratchVecAD).x = (cars[b].cooldownTimer.m02 >> 7);
		pos0.y = (cars[b].cooldownTimer.m12 >> 7);
		pos0.z = (cars[b].cooldownTimer.m22 >> 7);
		// Heading of the second car
		Vec3 surfNorm;
		(surfNorm = scratchVecAE).x = (cars[i].cooldownTimer.m02 >> 7);
		surfNorm.y = (cars[i].cooldownTimer.m12 >> 7);
		surfNorm.z = (cars[i].cooldownTimer.m22 >> 7);
		Vec3[] collisionPosition;
		(collisionPosition = scratchPairArray)[0] = scratchVecAF;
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
		Vec3.subtractTo(cars[b].position, cars[i].position, vel);
		if ((time = Vec3.collide(cars[b].position, pos0, cars[i].position, surfNorm, collisionPosition)) == 0) {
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
				Vec3.cross(vCROSSV, surfNorm, ms.position);
				ms.position.normalize();
				// Contact point along the second car's heading
				Vec3.scaleTo(surfNorm, (dot / 2), temp);
				Vec3.addTo(cars[i].position, temp, vLaCROSSPOS);
				Vec3.scaleTo(ms.position, 68, temp);
				Vec3.addTo(vLaCROSSPOS, temp, ms.velocity);
				// Relative velocity of both cars at the contact point
				Vec3.subtractTo(ms.velocity, cars[b].position, vLaCROSSVEL);
				Vec3.subtractTo(ms.velocity, cars[i].position, vCROSSVEL);
				Vec3.cross(cars[b].lastPosition, vLaCROSSVEL, temp);
				Vec3.addTo(cars[b].velocity, temp, vLaCROSSa);
				Vec3.cross(cars[i].lastPosition, vCROSSVEL, temp);
				Vec3.addTo(cars[i].velocity, temp, vCROSSa);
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
			Vec3.subtractTo(collisionPosition[0], cars[b].position, vel1);
			Vec3.subtractTo(collisionPosition[1], cars[i].position, vel2);
			final int len0 = vel0.length();
			final int len1 = vel1.length();
			final int len2 = vel2.length();
			if (len0 < 180 && len1 < 305 && len2 < 305) {
				// Add a new collision to the contact list
				MotionState ms = contactList[this.contactCount];
				ms.cycle = b;
				ms.phase = i;
				vel.normalize();
				ms.position.set(vel0);
				ms.position.normalize();
				// Contact point between both closest points
				Vec3.addTo(collisionPosition[0], collisionPosition[1], temp);
				Vec3.divideTo(temp, 256, ms.velocity);
				// Relative velocity of both cars at the contact point
				Vec3.subtractTo(ms.velocity, cars[b].position, vLaCROSSVEL);
				Vec3.subtractTo(ms.velocity, cars[i].position, vCROSSVEL);
				Vec3.cross(cars[b].lastPosition, vLaCROSSVEL, temp);
				Vec3.addTo(cars[b].velocity, temp, vLaCROSSa);
				Vec3.cross(cars[i].lastPosition, vCROSSVEL, temp);
				Vec3.addTo(cars[i].velocity, temp, vCROSSa);
				Vec3.subtractTo(vLaCROSSa, vCROSSa, ms.acceleration);
				Vec3.cross(ms.position, ms.acceleration, temp);
				Vec3.cross(temp, ms.position, ms.target);
				ms.target.normalize();
				this.contactCount++;
				val[0]++;
				return 2;
			}
		}
		return 1;
	}

	private int addWallContacts(int b, MotionState[] contactList) {
		final Vec3 yawNorm;
		(yawNorm = scratchVecAT).x = (cars[b].cooldownTimer.m02 >> 7);
		yawNorm.y = (cars[b].cooldownTimer.m12 >> 7);
		yawNorm.z = (cars[b].cooldownTimer.m22 >> 7);
		// Up is +Z
		final Vec3 horiNormal;
		(horiNormal = scratchVecAU).x = 0;
		horiNormal.y = 0;
		horiNormal.z = 128;
		final Vec3 tempA = scratchVecAV;
		final Vec3 tempB = scratchVecAW;
		// Front and rear points of the car
		Vec3.scaleTo(yawNorm, 215, scratchVecBA);
		Vec3.addTo(cars[b].position, scratchVecBA, tempA);
		Vec3.scaleTo(yawNorm, 215, scratchVecBA);
		Vec3.subtractTo(cars[b].position, scratchVecBA, tempB);
		final Vec3 surfStrafe = scratchVecAX;
		Vec3.cross(yawNorm, horiNormal, scratchVecBA);
		Vec3.cross(scratchVecBA, yawNorm, surfStrafe);
		Vec3[] collisionPosition;
		(collisionPosition = this.wallNormals)[0] = scratchVecBC;
		collisionPosition[1] = scratchVecBD;
		collisionPosition[2] = scratchVecBE;
		collisionPosition[3] = scratchVecBF;
		final Vec3 temp = scratchVecAY;
		final Vec3 span = scratchVecAZ;
		// Four corner points of the car
		Vec3.scaleTo(surfStrafe, 136, span);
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
			if (collisionPosition[j].z <= 0) {
				MotionState ms = contactList[this.contactCount];
				ms.cycle = b;
				ms.phase = -1;
				// Ground normal
				ms.position.x = 0;
				ms.position.y = 0;
				ms.position.z = 128;
				ms.velocity.set(collisionPosition[j]);
				Vec3.subtractTo(ms.velocity, cars[b].position, temp);
				Vec3.cross(cars[b].offset, temp, scratchVecBA);
				Vec3.cross(cars[b].offset, scratchVecBA, ms.orientation);
				Vec3.cross(cars[b].scale, temp, scratchVecBA);
				ms.orientation.add(cars[b].rotation).add(scratchVecBA);
				// Velocity of the contact point
				Vec3.subtractTo(collisionPosition[j], cars[b].position, scratchVecBA);
				Vec3.cross(cars[b].lastPosition, scratchVecBA, ms.acceleration);
				ms.acceleration.add(cars[b].velocity);
				Vec3.cross(ms.position, ms.acceleration, scratchVecBA);
				Vec3.cross(scratchVecBA, ms.position, ms.target);
				ms.target.negate();
				ms.target.normalize();
				this.contactCount++;
			}
		}
		return 2;
	}

	private int addGroundContact(int b, MotionState[] contactList) {
		// The player is above the ground
		if (cars[b].position.z > 175) {
			return 1;
		}
		final Vec3 temp = scratchVecBG;
		MotionState ms = contactList[this.contactCount];
		ms.cycle = b;
		ms.phase = -1;
		ms.position.x = 0;
		ms.position.y = 0;
		ms.position.z = 128;
		ms.velocity.x = cars[b].position.x;
		ms.velocity.y = cars[b].position.y;
		ms.velocity.z = 0;
		Vec3.subtractTo(ms.velocity, cars[b].position, temp);
		Vec3.cross(cars[b].offset, temp, scratchVecBH);
		Vec3.cross(cars[b].scale, temp, scratchVecBI);
		Vec3.cross(cars[b].offset, scratchVecBH, ms.orientation);
		ms.orientation.add(scratchVecBI).add(cars[b].rotation);
		// Velocity of the contact point
		Vec3.subtractTo(ms.velocity, cars[b].position, scratchVecBH);
		Vec3.cross(cars[b].lastPosition, scratchVecBH, ms.acceleration);
		ms.acceleration.add(cars[b].velocity);
		Vec3.cross(ms.position, ms.acceleration, scratchVecBH);
		Vec3.cross(scratchVecBH, ms.position, ms.target);
		ms.target.negate();
		ms.target.normalize();
		this.contactCount++;
		return 2;
	}

	private int addCurbContacts(int b, MotionState[] contactList, int[] val) {
		final Vec3 yawNorm;
		(yawNorm = scratchVecBJ).x = (cars[b].cooldownTimer.m02 >> 7);
		yawNorm.y = (cars[b].cooldownTimer.m12 >> 7);
		yawNorm.z = (cars[b].cooldownTimer.m22 >> 7);
		// Normal pointing down -Z
		Vec3 horiNormal;
		(horiNormal = scratchVecBK).x = 0;
		horiNormal.y = 0;
		horiNormal.z = -128;
		final Vec3 tempA = scratchVecBL;
		final Vec3 tempB = scratchVecBM;
		final Vec3 surfNorm = scratchVecBN;
		final Vec3 surfStrafe = scratchVecBO;
		// Front and rear points of the car
		Vec3.scaleTo(yawNorm, 215, tempA);
		Vec3.addTo(cars[b].position, tempA, tempB);
		Vec3.subtractTo(cars[b].position, tempA, surfNorm);
		Vec3.cross(yawNorm, horiNormal, scratchVecBQ);
		Vec3.cross(scratchVecBQ, yawNorm, surfStrafe);
		Vec3[] collisionPosition;
		(collisionPosition = this.barrierNormals)[0] = scratchVecBS;
		collisionPosition[1] = scratchVecBT;
		collisionPosition[2] = scratchVecBU;
		collisionPosition[3] = scratchVecBV;
		final Vec3 temp = scratchVecBP;
		int result = 0;
		int nextContact = 0;
		// Four corner points of the car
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
				Vec3.subtractTo(ms.velocity, cars[b].position, temp);
				Vec3.cross(cars[b].offset, temp, scratchVecBQ);
				Vec3.cross(cars[b].offset, scratchVecBQ, ms.orientation);
				Vec3.cross(cars[b].scale, temp, scratchVecBQ);
				ms.orientation.add(cars[b].rotation).add(scratchVecBQ);
				// Velocity of the contact point
				Vec3.cross(cars[b].lastPosition, temp, ms.acceleration);
				ms.acceleration.add(cars[b].velocity);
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

	private int addBarrierContacts(int b, MotionState[] contactList, int[] val) {
		int result = 0;
		final Vec3 yawNorm;
		(yawNorm = scratchVecBW).x = cars[b].cooldownTimer.m02 >> 7;
		yawNorm.y = cars[b].cooldownTimer.m12 >> 7;
		yawNorm.z = cars[b].cooldownTimer.m22 >> 7;
		final Vec3 horiNormal;
		(horiNormal = scratchVecBX).x = 128;
		horiNormal.y = 0;
		horiNormal.z = 0;
		final Vec3 tempA = scratchVecBY;
		final Vec3 tempB = scratchVecBZ;
		final Vec3 tempC = scratchVecCA;
		final Vec3 tempStrafe = scratchVecCB;
		// Front and rear points of the car
		Vec3.scaleTo(yawNorm, 215, tempA);
		Vec3.addTo(cars[b].position, tempA, tempB);
		Vec3.subtractTo(cars[b].position, tempA, tempC);
		Vec3.tripleCross(yawNorm, horiNormal, yawNorm, tempStrafe);
		Vec3[] collisionPosition;
		(collisionPosition = this.curbNormals)[0] = scratchVecCF;
		collisionPosition[1] = scratchVecCG;
		collisionPosition[2] = scratchVecCH;
		collisionPosition[3] = scratchVecCI;
		final Vec3 temp = scratchVecCC;
		// Four corner points of the car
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
				Vec3.subtractTo(ms.velocity, cars[b].position, temp);
				Vec3.cross(cars[b].offset, temp, scratchVecCJ);
				Vec3.cross(cars[b].offset, scratchVecCJ, scratchVecCJ);
				Vec3.addTo(cars[b].rotation, scratchVecCJ, scratchVecCJ);
				Vec3.cross(cars[b].scale, temp, scratchVecCK);
				Vec3.addTo(scratchVecCJ, scratchVecCK, ms.orientation);
				// Velocity of the contact point
				Vec3.cross(cars[b].lastPosition, temp, ms.acceleration);
				ms.acceleration.add(cars[b].velocity);
				Vec3.tripleCross(ms.position, ms.acceleration, ms.position, ms.target);
				ms.target.negate();
				ms.target.normalize();
				this.contactCount++;
				val[0]++;
				// Push the car back inside
				cars[b].position.x -= (collisionPosition[j].x + 1024);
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
				Vec3.subtractTo(ms.velocity, cars[b].position, temp);
				Vec3.cross(cars[b].offset, temp, scratchVecCD);
				Vec3.cross(cars[b].offset, scratchVecCD, ms.orientation);
				Vec3.cross(cars[b].scale, temp, scratchVecCD);
				ms.orientation.add(cars[b].rotation).add(scratchVecCD);
				// Velocity of the contact point
				Vec3.cross(cars[b].lastPosition, temp, ms.acceleration);
				ms.acceleration.add(cars[b].velocity);
				Vec3.tripleCross(ms.position, ms.acceleration, ms.position, ms.target);
				ms.target.negate();
				ms.target.normalize();
				this.contactCount++;
				val[0]++;
				// Push the car back inside
				cars[b].position.x -= (collisionPosition[j].x - 1024);
			}
		}
		return result;
	}

	/** Add the side wall contacts of a car; returns 1 if any was found. */
	private int addCarContacts(int b, MotionState[] contactList, int[] val) {
		int result = 0;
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
		final int response = 178;
		final int bounce = 140;
		final int mRG = 283;
		final Vec3 vel0 = scratchVecCP;
		final Vec3 vel1 = scratchVecCQ;
		final Vec3 temp = scratchVecCR;
		for (int n = 0; n < this.contactCount; n++) {
			final int b = this.contacts[n].cycle;
			final int i = this.contacts[n].phase;
			final MotionState ms = this.contacts[n];
			if (b == -1 || b == i) {
				continue;
			}
			// Car-car contacts
			if (i != -1) {
				Vec3.subtractTo(ms.velocity, cars[b].position, vel0);
				Vec3.subtractTo(ms.velocity, cars[i].position, vel1);
				final int velItem = Vec3.dot(ms.acceleration, ms.target);
				// Rotational part of the impulse denominator for both cars
				Vec3.cross(vel0, ms.position, scratchVecCL);
				Matrix3.transformRowVector(scratchVecCL, cars[b].effectTimer, scratchVecCM);
				Vec3.cross(scratchVecCM, vel0, scratchVecCN);
				final int CAaRbest = Vec3.dot(ms.position, scratchVecCN);
				Vec3.cross(vel1, ms.position, scratchVecCL);
				Matrix3.transformRowVector(scratchVecCL, cars[i].effectTimer, scratchVecCM);
				Vec3.cross(scratchVecCM, vel1, scratchVecCN);
				int CAaRb = CAaRbest + Vec3.dot(ms.position, scratchVecCN);
				int denominator = ((16384 / cars[b].tick) + (16384 / cars[i].tick) + CAaRb);
				// Impulse for the player
				int force0 = (-bounce * Vec3.dot(ms.acceleration, ms.position) / denominator);
				// Impulse for the other cars
				int force1 = (-mRG * Vec3.dot(ms.acceleration, ms.position) / denominator);
				int[] partyMember = { b, i };
				int[] cpCompare = { force1, force1 };
				Vec3[] positionList;
				(positionList = scratchMatrixArray)[0] = vel0;
				positionList[1] = vel1;
				int[] verLockTurn = { 20 + 100, 20 + 100 };
				int[] turnLockVer = { 25 + 100, 25 + 100 };
				int[] verLockTurnL = { 20 + 100, 20 + 100 };
				int[] multiplier = { 1, -1 };
				// The player uses its own impulse and damping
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
				if (velItem == 0) {
					continue;
				}
				for (int k = 0; k < 2; k++) {
					force1 = (multiplier[k] * cpCompare[k]);
					// Linear impulse
					Vec3.scaleTo(ms.position, force1, scratchVecCS);
					Vec3.scaleTo(ms.target, (21 * cpCompare[k]) >> 7, scratchVecCT);
					Vec3.scaleTo(scratchVecCS.add(scratchVecCT).divide(cars[partyMember[k]].tick), verLockTurn[k], scratchVecCS);
					cars[partyMember[k]].velocity.add(scratchVecCS);
					Vec3.scaleTo(cars[partyMember[k]].velocity, turnLockVer[k], cars[partyMember[k]].velocity);
					// Angular impulse
					Vec3.scaleTo(ms.target, (21 * cpCompare[k]) >> 7, scratchVecCS);
					Vec3.scaleTo(ms.position, force1, temp);
					temp.add(scratchVecCS);
					Vec3.cross(positionList[k], temp, scratchVecCL);
					Matrix3.transformRowVector(scratchVecCL, cars[partyMember[k]].effectTimer, scratchVecCM);
					Vec3.scaleTo(scratchVecCM, verLockTurn[k], scratchVecCN);
					cars[partyMember[k]].lastPosition.add(scratchVecCN);
					Vec3.scaleTo(cars[partyMember[k]].lastPosition, verLockTurnL[k], cars[partyMember[k]].lastPosition);
					Quaternion.rotateVectorInverse(cars[partyMember[k]].spawner, cars[partyMember[k]].lastPosition, cars[partyMember[k]].offset);
				}
			} else {
				// Contact with the ground or a wall
				Vec3.subtractTo(ms.velocity, cars[b].position, vel0);
				int force1 = (-response * Vec3.dot(ms.acceleration, ms.position));
				Vec3 tempa = scratchVecCN;
				Vec3.cross(vel0, ms.position, scratchVecCL);
				Matrix3.transformRowVector(scratchVecCL, cars[b].effectTimer, tempa);
				Vec3.cross(tempa, vel0, scratchVecCS);
				int quo = Vec3.dot(ms.position, scratchVecCS);
				force1 /= ((16384 / cars[b].tick) + quo);
				// With a tangential component, include friction along the tangent
				if (Math.abs(Vec3.dot(ms.acceleration, ms.target)) > 0) {
					Vec3.scaleTo(ms.target, (21 * force1) >> 7, scratchVecCS);
					Vec3.scaleTo(ms.position, force1, tempa);
					tempa.add(scratchVecCS);
					Vec3.scaleTo(tempa.divide(cars[b].tick), 100, scratchVecCS);
					cars[b].velocity.add(scratchVecCS);
					Vec3.scaleTo(cars[b].velocity, 110, cars[b].velocity);
					Vec3.scaleTo(ms.target, (21 * force1) >> 7, scratchVecCS);
					Vec3.scaleTo(ms.position, force1, scratchVecCT);
					scratchVecCT.add(scratchVecCS);
					Vec3.cross(vel0, scratchVecCT, tempa);
					Matrix3.transformRowVector(tempa, cars[b].effectTimer, scratchVecCL);
					Vec3.scaleTo(scratchVecCL, 100, scratchVecCL);
					cars[b].lastPosition.add(scratchVecCL);
					Vec3.scaleTo(cars[b].lastPosition, 110, cars[b].lastPosition);
					Quaternion.rotateVectorInverse(cars[b].spawner, cars[b].lastPosition, cars[b].offset);
				} else {
					// Impulse along the normal only
					Vec3.scaleTo(ms.position, force1, scratchVecCS);
					cars[b].velocity.add(scratchVecCS.divide(cars[b].tick).scale(100)).scale(110);
					Vec3.scaleTo(ms.position, force1, scratchVecCO);
					Vec3.cross(vel0, scratchVecCO, scratchVecCO);
					Matrix3.transformRowVector(scratchVecCO, cars[b].effectTimer, scratchVecCO);
					cars[b].lastPosition.add(scratchVecCO.scale(100)).scale(110);
					Quaternion.rotateVectorInverse(cars[b].spawner, cars[b].lastPosition, cars[b].offset);
				}
			}
		}
	}

	/**
	 * Check the boundaries and state changes of a car. The player only gets the
	 * track limits; the other cars are damped, stopped and moved between states.
	 */
	private void enforceLimits(int b) {
		int n;
		GameState c = this.cars[b];
		if (b == 0) {
			// Keep the player above the ground
			if (c.velocity.z < 0) {
				if (this.cars[0].position.z < 175) {
					c.velocity.z = 0;
					c.position.z = 175;
				}
			}
			// Side limits
			if (c.position.x < -742) {
				c.position.x = -921;
				c.position.z = -51;
				c.velocity.x = 0;
			}
			if (c.position.x > 742) {
				c.position.x = 921;
				c.position.z = -51;
				c.velocity.x = 0;
			}
			// Stop at the end of the track, otherwise keep a minimum forward speed
			if (this.cars[0].position.y >= 27648) {
				c.position.y = 27648;
				c.position.z = -500;
				c.velocity.x = 0;
				c.velocity.y = 0;
				c.velocity.z = 0;
				c.level = 0;
			} else if (c.velocity.y < 320) {
				c.velocity.y = 320;
			}
		}
		// Damp cars close to the ground
		if (b != 0 && c.position.z - 68 <= 800 && c.level != 81 && c.level != 91) {
			if (Math.abs(c.cooldownTimer.m22) <= 5000 && Math.abs(c.cooldownTimer.m22) >= 3000) {
				c.velocity.scale(50);
				c.offset.scale(22);
			} else if (Math.abs(c.cooldownTimer.m22) <= 3000 && Math.abs(c.cooldownTimer.m22) >= 2000) {
				c.velocity.scale(45);
				c.offset.scale(20);
			} else if (Math.abs(c.cooldownTimer.m22) <= 2000 && Math.abs(c.cooldownTimer.m22) >= 1000) {
				c.velocity.scale(25);
				c.offset.scale(12);
			} else if (Math.abs(c.cooldownTimer.m22) <= 1000) {
				c.velocity.scale(25);
				c.offset.scale(12);
			}
		}
		if (b != 0 && Math.abs(c.cooldownTimer.m22) <= 500 && c.position.z - 68 <= 1000 && c.level != 81 && c.level != 91) {
			c.velocity.scale(65);
			c.offset.scale(65);
		}
		// Bring cars to rest on the ground
		if (b != 0 && c.position.z - 68 <= 120 && Math.abs(c.cooldownTimer.m22) <= 4000 && c.level != 81 && c.level != 61) {
			if (isNearRest(b, 10, 10)) {
				c.velocity.x = 0;
				c.velocity.y = 0;
				c.velocity.z = 0;
				c.offset.x = 0;
				c.offset.y = 0;
				c.offset.z = 0;
				c.position.z = 68;
				c.level = 41;
			}
			if (c.level == 41) {
				c.velocity.x = 0;
				c.velocity.y = 0;
				c.velocity.z = 0;
				c.offset.x = 0;
				c.offset.y = 0;
				c.offset.z = 0;
			}
		}
		// Cars near the sides switch to state 91
		if (b != 0 && (c.position.x <= -896 || c.position.x >= 896) && c.level != 81
				&& Math.abs(c.position.z - 68) < 128 && Math.abs(c.cooldownTimer.m22) <= 1000) {
			c.velocity.scale(80);
			c.offset.scale(60);
			c.level = 91;
		}
		// Send cars back to the track if they leave the side limits
		if (b != 0 && (c.position.x <= -1024 || c.position.x >= 1024)) {
			final int sn = (c.position.x > 0 ? 1 : -1);
			c.position.x = 742 * sn;
		}
		// Height limit before the end of the track
		if (b != 0 && c.position.z >= 819 && c.position.y < 27136) {
			c.position.z = 819;
			if (c.velocity.z > 0) {
				c.velocity.z = -c.velocity.z;
			}
		}
		// Cars past the end of the track
		if (b != 0 && c.position.y > 27136) {
			c.level = 81;
		}
		// Move cars that drive too far back, keeping their vertical speed
		if (b != 0 && c.position.y > 3473664 && 81 == c.level) {
			n = c.velocity.z;
			c.position.y = 111 << 8;
			c.velocity.x = 0;
			c.velocity.y = 0;
			c.velocity.z = 0;
			c.velocity.z = n;
			c.offset.x = 0;
			c.offset.y = 0;
			c.offset.z = 0;
		}
		if (b != 0 && (c.position.y >= 3473664 && c.position.z <= -1290 || c.position.z <= -1290) && 81 == c.level) {
			c.level = 61;
		}
		// Keep cars in state 21 at spawn height
		if (b != 0 && c.level == 21) {
			c.position.z = 204;
		}
		// Return upright cars at rest to state 21
		if (b != 0 && c.level == 31 && isNearRest(b, 5, 5) && Math.abs(c.cooldownTimer.m12) < 10 && Math.abs(c.cooldownTimer.m02) < 10) {
			c.velocity.x = 0;
			c.velocity.y = 0;
			c.velocity.z = 0;
			c.offset.x = 0;
			c.offset.y = 0;
			c.offset.z = 0;
			if (c.position.z < 68) {
				c.position.z = 204;
			}
			c.level = 21;
		}
	}

	/**
	 * Push cars that sank into the ground back up and slow their vertical speed.
	 */
	private void dampenSlowCars() {
		final MotionState[] contactList = this.contacts;
		// All cars except the player (index 0)
		for (int i = 1; i < 11; i++) {
			this.contactCount = 0;
			contactList[0].reset();
			contactList[1].reset();
			if (cars[i].level == 31) {
				addWallContacts(i, contactList);
			}
			if (this.contacts[0].velocity.z < -10 && cars[i].level != 21 && cars[i].level != 81) {
				cars[i].position.z -= this.contacts[0].velocity.z;
				cars[i].velocity.z /= 8;
			}
		}
	}

	/**
	 * Check if a car does not have any significant movement or offset delta. This
	 * function does not check the orientation.
	 */
	private boolean isNearRest(int b, int dGT10, int oGT10) {
		if (Math.abs(cars[b].velocity.x) < dGT10 && Math.abs(cars[b].velocity.y) < dGT10
				&& Math.abs(cars[b].velocity.z) < dGT10 && Math.abs(cars[b].offset.x) < oGT10
				&& Math.abs(cars[b].offset.y) < oGT10 && Math.abs(cars[b].offset.z) < oGT10) {
			return true;
		}
		return false;
	}

	/** Divisors of the forward push, indexed by speed / 200 */
	public static final int[] ENGINE_SCALE = new int[] { 100, 50, 10, 8, 7, 7, 6, 6, 5, 5, 5, 5, 5, 5, 5 };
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
	static Vec3[] scratchPairArray = new Vec3[2];
	static Vec3 scratchVecAT = new Vec3();
	static Vec3 scratchVecAU = new Vec3();
	static Vec3 scratchVecAV = new Vec3();
	static Vec3 scratchVecAW = new Vec3();
	static Vec3 scratchVecAX = new Vec3();
	static Vec3 scratchVecAY = new Vec3();
	static Vec3 scratchVecAZ = new Vec3();
	static Vec3 scratchVecBA;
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
