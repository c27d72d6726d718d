package syteto.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Parses the command line options of the main programs: an option is an argument of its own
 * (for example "-u"), and an option with a value takes the next argument as its value (for example "-u 10").
 */
public class ParseArgs
	{
	private static BufferedReader stdin = null;

	/**
	 * true if the option is given (exact case).
	 */
	public static boolean hasOption(String[] args, String option)
		{
		return indexOf(args, option, false) >= 0;
		}

	/**
	 * true if the option is given in any case.
	 */
	public static boolean hasIgnoreCaseOption(String[] args, String option)
		{
		return indexOf(args, option, true) >= 0;
		}

	/**
	 * returns the value of the option (the argument that follows it), or null if the option is not given
	 * or has no value.
	 */
	public static String getString(String[] args, String option)
		{
		int index = indexOf(args, option, false);
		if ((index < 0) || (index + 1 >= args.length))
			return null;
		return args[index + 1];
		}

	/**
	 * returns the integer value of the option, or null if the option is not given, has no value
	 * or its value is not an integer.
	 */
	public static Integer getInteger(String[] args, String option)
		{
		String value = getString(args, option);
		if (value == null)
			return null;
		try
			{
			return Integer.valueOf(value.trim());
			}
		catch (NumberFormatException e)
			{
			return null;
			}
		}

	/**
	 * returns the long value of the option, or null if the option is not given, has no value
	 * or its value is not a number.
	 */
	public static Long getLong(String[] args, String option)
		{
		String value = getString(args, option);
		if (value == null)
			return null;
		try
			{
			return Long.valueOf(value.trim());
			}
		catch (NumberFormatException e)
			{
			return null;
			}
		}

	/**
	 * returns the integer value of the option; if the option is not given (or not an integer) the question is asked
	 * on the console: an empty answer gives the default value, an answer that is not an integer or the end of the input gives null.
	 */
	public static Integer getIntegerOrAsk(String[] args, String option, String question, Integer defaultValue)
		{
		Integer value = getInteger(args, option);
		if (value != null)
			return value;
		String answer = ask(question);
		if (answer == null)
			return null;
		if (answer.length() == 0)
			return defaultValue;
		try
			{
			return Integer.valueOf(answer);
			}
		catch (NumberFormatException e)
			{
			return null;
			}
		}

	/**
	 * asks a yes/no question on the console until one of the given answers (any case) is given;
	 * an empty answer or the end of the input gives the default value.
	 */
	public static boolean askBoolean(String question, String[] yesAnswers, String[] noAnswers, boolean defaultValue)
		{
		while (true)
			{
			String answer = ask(question);
			if ((answer == null) || (answer.length() == 0))
				return defaultValue;
			for (int i = 0; i < yesAnswers.length; i++)
				if (answer.equalsIgnoreCase(yesAnswers[i]))
					return true;
			for (int i = 0; i < noAnswers.length; i++)
				if (answer.equalsIgnoreCase(noAnswers[i]))
					return false;
			}
		}

	/**
	 * prints the question and reads one trimmed line from stdin; null at the end of the input.
	 */
	static synchronized String ask(String question)
		{
		System.out.print(question);
		System.out.flush();
		try
			{
			if (stdin == null)
				stdin = new BufferedReader(new InputStreamReader(System.in));
			String line = stdin.readLine();
			return (line == null) ? null : line.trim();
			}
		catch (IOException e)
			{
			return null;
			}
		}

	private static int indexOf(String[] args, String option, boolean ignoreCase)
		{
		for (int i = 0; i < args.length; i++)
			{
			if (ignoreCase ? option.equalsIgnoreCase(args[i]) : option.equals(args[i]))
				return i;
			}
		return -1;
		}
	}
