// Stand-in for outside code: the IAIK MD5 random generator, which no package registry serves.
// It draws its bytes from the JDK's SHA1PRNG SecureRandom.
package iaik.security.random;

public class MD5Random extends DelegatingRandom
{
	public MD5Random()
	{
		super("MD5", "SHA1PRNG");
	}
}
