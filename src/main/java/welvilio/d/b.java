package welvilio.d;

public final class b
{
  private static final a logger = new a();

  public static a a()
  {
    return logger;
  }
}
