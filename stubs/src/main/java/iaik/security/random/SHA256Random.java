// Stand-in for outside code: the IAIK SHA256 random generator, which no package registry serves.
// It draws its bytes from the JDK's DRBG SecureRandom.
package iaik.security.random;

public class SHA256Random extends DelegatingRandom
{
	public SHA256Random()
	{
		super("SHA256", "DRBG");
	}
}
