/**
 * Mutable holder of two package-visible int fields, both zero until assigned.
 */
final class Segment
{

  Segment()
  {
  }

  int target;
  int textId;
}
