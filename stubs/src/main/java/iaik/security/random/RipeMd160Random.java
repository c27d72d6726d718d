// Stand-in for outside code: the IAIK RIPEMD160 random generator, which no package registry serves.
// It draws its bytes from the JDK's SHA1PRNG SecureRandom.
package iaik.security.random;

public class RipeMd160Random extends DelegatingRandom
{
	public RipeMd160Random()
	{
		super("RIPEMD160", "SHA1PRNG");
	}
}
