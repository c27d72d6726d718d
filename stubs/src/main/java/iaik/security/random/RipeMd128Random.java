// Stand-in for outside code: the IAIK RIPEMD128 random generator, which no package registry serves.
// It draws its bytes from the JDK's SHA1PRNG SecureRandom.
package iaik.security.random;

public class RipeMd128Random extends DelegatingRandom
{
	public RipeMd128Random()
	{
		super("RIPEMD128", "SHA1PRNG");
	}
}
