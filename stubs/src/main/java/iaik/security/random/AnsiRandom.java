// Stand-in for outside code: the IAIK ANSI X9.17 random generator, which no package registry serves.
// It draws its bytes from the JDK's DRBG SecureRandom.
package iaik.security.random;

public class AnsiRandom extends DelegatingRandom
{
	public AnsiRandom()
	{
		super("ANSI X9.17", "DRBG");
	}
}
