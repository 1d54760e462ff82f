package valvofen;

public final class R{
  private R(){}
}
