// Stand-in for outside code: the IAIK SHA512 random generator, which no package registry serves.
// It draws its bytes from the JDK's DRBG SecureRandom.
package iaik.security.random;

public class SHA512Random extends DelegatingRandom
{
	public SHA512Random()
	{
		super("SHA512", "DRBG");
	}
}
