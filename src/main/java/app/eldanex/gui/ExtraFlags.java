/*
 * Holds forty-five independent public boolean flags, with no methods or validation. Java starts
 * each field at false, so a new instance has every flag off until a caller assigns it directly.
 * Nothing here links one flag to another or limits which flags may be set together.
 */
package app.eldanex.gui;

public class ExtraFlags {
	public boolean extraFlag1;
	public boolean extraFlag2;
	public boolean extraFlag3;
	public boolean extraFlag4;
	public boolean extraFlag5;
	public boolean extraFlag6;
	public boolean extraFlag7;
	public boolean extraFlag8;
	public boolean extraFlag9;
	public boolean extraFlag10;
	public boolean extraFlag11;
	public boolean extraFlag12;
	public boolean extraFlag13;
	public boolean extraFlag14;
	public boolean extraFlag15;
	public boolean extraFlag16;
	public boolean extraFlag17;
	public boolean extraFlag18;
	public boolean extraFlag19;
	public boolean extraFlag20;
	public boolean extraFlag21;
	public boolean extraFlag22;
	public boolean extraFlag23;
	public boolean extraFlag24;
	public boolean extraFlag25;
	public boolean extraFlag26;
	public boolean extraFlag27;
	public boolean extraFlag28;
	public boolean extraFlag29;
	public boolean extraFlag30;
	public boolean extraFlag31;
	public boolean extraFlag32;
	public boolean extraFlag33;
	public boolean extraFlag34;
	public boolean extraFlag35;
	public boolean extraFlag36;
	public boolean extraFlag37;
	public boolean extraFlag38;
	public boolean extraFlag39;
	public boolean extraFlag40;
	public boolean extraFlag41;
	public boolean extraFlag42;
	public boolean extraFlag43;
	public boolean extraFlag44;
	public boolean extraFlag45;
}
