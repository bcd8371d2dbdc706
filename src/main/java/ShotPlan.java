// The computer's planned throw: aim angle, lane position and power.
final class ShotPlan {
    /**
     * No constructor, so all three stay zero until assigned.
     */
    int angle;
    int x;
    int power;
}
