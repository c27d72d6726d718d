// Stand-in for outside code: the IAIK SHA1 random generator, which no package registry serves.
// It draws its bytes from the JDK's SHA1PRNG SecureRandom.
package iaik.security.random;

public class SHA1Random extends DelegatingRandom
{
	public SHA1Random()
	{
		super("SHA1", "SHA1PRNG");
	}
}
