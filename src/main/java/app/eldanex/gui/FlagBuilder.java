/*
 * Sets boolean fields through chained calls. Each enable method sets one flag to true and returns
 * the same instance. For example, new FlagBuilder().enableFlag2().setValue(true) leaves flag2 and
 * value true and every other flag false. No enable method ever resets a flag to false.
 */
package app.eldanex.gui;

public class FlagBuilder {
	public boolean flag1;
	public boolean flag2;
	public boolean flag3;
	public boolean flag4;
	public boolean flag5;
	public boolean flag6;
	public boolean flag7;
	public boolean flag8;
	public boolean flag9;
	public boolean flag10;
	public boolean flag11;
	public boolean flag12;
	public boolean flag13;
	public boolean flag14;
	public boolean flag15;
	public boolean flag16;
	public boolean value;
	public FlagBuilder enableFlag1()
	{
		flag1 = true;
		return this;
	}
	public FlagBuilder enableFlag2()
	{
		flag2 = true;
		return this;
	}
	public FlagBuilder enableFlag3()
	{
		flag3 = true;
		return this;
	}
	public FlagBuilder enableFlag4()
	{
		flag4 = true;
		return this;
	}
	public FlagBuilder enableFlag5()
	{
		flag5 = true;
		return this;
	}
	public FlagBuilder enableFlag6()
	{
		flag6 = true;
		return this;
	}
	public FlagBuilder enableFlag7()
	{
		flag7 = true;
		return this;
	}
	public FlagBuilder enableFlag8()
	{
		flag8 = true;
		return this;
	}
	public FlagBuilder enableFlag9()
	{
		flag9 = true;
		return this;
	}
	public FlagBuilder enableFlag10()
	{
		flag10 = true;
		return this;
	}
	public FlagBuilder enableFlag11()
	{
		flag11 = true;
		return this;
	}
	public FlagBuilder enableFlag12()
	{
		flag12 = true;
		return this;
	}
	public FlagBuilder enableFlag13()
	{
		flag13 = true;
		return this;
	}
	public FlagBuilder enableFlag14()
	{
		flag14 = true;
		return this;
	}
	public FlagBuilder enableFlag15()
	{
		flag15 = true;
		return this;
	}
	public FlagBuilder enableFlag16()
	{
		flag16 = true;
		return this;
	}
	/**
	 * Unlike the enable methods, this can write false as well as true.
	 */
	public FlagBuilder setValue(boolean value)
	{
		this.value = value;
		return this;
	}

}
