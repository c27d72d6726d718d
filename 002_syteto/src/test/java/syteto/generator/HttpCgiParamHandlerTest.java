package syteto.generator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class HttpCgiParamHandlerTest {

	@Test
	public void splitsNamesEqualSignsAndRawValues() {
		HttpCgiParamHandler handler = new HttpCgiParamHandler("a=1&debug&&b=x=y%20z&c=");
		assertEquals(Arrays.asList("a", "debug", "b", "c"), handler.getParamNameVector());
		assertEquals(Arrays.asList("=", "", "=", "="), handler.getParamEqualVector());
		assertEquals(Arrays.asList("1", "", "x=y%20z", ""), handler.getParamValueVector());
	}
}
