/*
 * Mutable holder of a label with fat, snf and rate floats.
 */
package app.event;

public class Sample
{
	public String label = "";
	public float fat = 0, snf = 0, rate = 0;
	public Sample(String label, float fat, float snf, float rate)
	{
		this.label = label;
		this.fat = fat;
		this.snf = snf;
		this.rate = rate;

	}
}
