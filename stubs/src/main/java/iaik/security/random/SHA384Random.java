// Stand-in for outside code: the IAIK SHA384 random generator, which no package registry serves.
// It draws its bytes from the JDK's DRBG SecureRandom.
package iaik.security.random;

public class SHA384Random extends DelegatingRandom
{
	public SHA384Random()
	{
		super("SHA384", "DRBG");
	}
}
