/*
 * Records a start time in epoch milliseconds, either supplied or taken at construction, and
 * reports the wall-clock time elapsed since then.
 */
package com.elrorio.files;

public class Stopwatch
{
	public final long startTime;
	public Stopwatch(final long startTime)
	{
		this.startTime = startTime;
	}
	
	public Stopwatch()
	{
		this(System.currentTimeMillis());
	}
	
	public long elapsedMillis()
	{
		// This is negative if the supplied start lies in the future.
		return System.currentTimeMillis() - this.startTime;
	}
	
	@Override
	public String toString()
	{
		return label + this.startTime + '}';
	}
	
	private static final String label;
	static
	{
		char[] c = "".toCharArray();
		for (int i = 0, l = c.length; i < l; i++)
		{
			c[i] = (char)(c[i] ^ new int[]{ 86, 35, 69, 94, 67 }[i % 5]);
		}
		label = new String(c).intern();
	}
}
