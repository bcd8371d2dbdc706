final class Segment
{

  Segment()
  {
  }

  int start;
  int length;
}
