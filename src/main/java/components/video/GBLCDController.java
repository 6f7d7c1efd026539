package components.video;

/**
 * The PPU's registers and timing: a line is 456 dots, a frame 154 lines, lines 144-153 are V-Blank.
 */
public final class GBLCDController
{
	private static final int DOTS_PER_LINE = 456;
	private static final int LINES_PER_FRAME = 154;
	private static final int VBLANK_LINE = 144;
	/**
	 * Dots at which mode 2 (OAM) and mode 3 (Render) end on a visible line.
	 */
	private static final int OAM_END = 80;
	private static final int RENDER_END = 252;
	
	// LCD on, as the boot ROM leaves it.
	private int regLCDC = 0x91;
	// Only bits 3-6 are kept; the rest are computed by getRegSTAT.
	private int regSTAT;
	private int regSCY;
	private int regSCX;
	private int regLY;
	private int regLYC;
	private int regBGP;
	private int regOBP0;
	private int regOBP1;
	private int regWY;
	private int regWX;
	
	private int dot;
	
	private final State state = new State();
	
	// -------------------------------------------------------------------------
	
	public State getState() { return state; }
	
	public void run(int dots)
	{
		dot += dots;
		regLY = (regLY + dot / DOTS_PER_LINE) % LINES_PER_FRAME;
		dot %= DOTS_PER_LINE;
	}
	
	/**
	 * Takes the low byte of an address from $FF40 to $FF4B.
	 */
	public void write(int address, int value)
	{
		switch (address)
		{
			case 0x40: regLCDC = value; break;
			case 0x41: regSTAT = value & 0x78; break;
			case 0x42: regSCY = value; break;
			case 0x43: regSCX = value; break;
			// A write to LY restarts the frame.
			case 0x44: regLY = 0; dot = 0; break;
			case 0x45: regLYC = value; break;
			case 0x47: regBGP = value; break;
			case 0x48: regOBP0 = value; break;
			case 0x49: regOBP1 = value; break;
			case 0x4A: regWY = value; break;
			case 0x4B: regWX = value; break;
		}
	}
	
	private int getMode()
	{
		if (regLY >= VBLANK_LINE)
		{
			return 1;
		}
		return dot < OAM_END ? 2 : dot < RENDER_END ? 3 : 0;
	}
	
	public int calcDotsInModeLeft()
	{
		if (regLY >= VBLANK_LINE)
		{
			return (LINES_PER_FRAME - regLY) * DOTS_PER_LINE - dot;
		}
		return (dot < OAM_END ? OAM_END : dot < RENDER_END ? RENDER_END : DOTS_PER_LINE) - dot;
	}
	
	public int calcDotsUntilVBlank()
	{
		int lines = regLY < VBLANK_LINE ? VBLANK_LINE - regLY : LINES_PER_FRAME + VBLANK_LINE - regLY;
		return lines * DOTS_PER_LINE - dot;
	}
	
	// -------------------------------------------------------------------------
	
	/**
	 * The registers as the game reads them, always current.
	 */
	public final class State
	{
		public int getRegLCDC() { return regLCDC; }
		public int getRegSTAT() { return regSTAT | (regLY == regLYC ? 0x04 : 0) | getMode(); }
		public int getRegSCY() { return regSCY; }
		public int getRegSCX() { return regSCX; }
		public int getRegLY() { return regLY; }
		public int getRegLYC() { return regLYC; }
		public int getRegBGP() { return regBGP; }
		public int getRegOBP0() { return regOBP0; }
		public int getRegOBP1() { return regOBP1; }
		public int getRegWY() { return regWY; }
		public int getRegWX() { return regWX; }
	}
}
