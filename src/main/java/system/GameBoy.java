package system;

import components.sound.GBSoundController;
import components.video.GBLCDController;

/**
 * The machine as the debugger sees it: the I/O page, the PPU, the APU, the joypad and the clock.
 * There is no CPU, cartridge, picture or sound output.
 */
public class GameBoy
{
	private final int[] memory = new int[256];
	private final GBLCDController lcd = new GBLCDController();
	private final GBSoundController apu = new GBSoundController(memory);
	
	/**
	 * Indexed by button: A, B, SELECT, START, RIGHT, LEFT, UP, DOWN.
	 */
	private final boolean[] buttonDown = new boolean[8];
	
	private final boolean dmgMode;
	protected boolean doubleSpeed;
	
	/**
	 * Cycles since power-on, 4,194,304 a second.
	 */
	private long clock;
	
	private final State state = new State();
	
	// -------------------------------------------------------------------------
	
	public GameBoy()
	{
		this(true);
	}
	
	protected GameBoy(boolean dmgMode)
	{
		this.dmgMode = dmgMode;
		updateJoypad();
	}
	
	// -------------------------------------------------------------------------
	
	public State getState() { return state; }
	
	/**
	 * The page $FF00-$FFFF, indexed by the address's low byte.
	 */
	public int[] getMemory() { return memory; }
	
	/**
	 * A write to an I/O address.
	 */
	public void pokeByte(int address, int value)
	{
		value &= 0xFF;
		int index = address & 0xFF;
		if (address >= 0xFF40 && address <= 0xFF4B)
		{
			lcd.write(index,value);
		}
		else if (address >= 0xFF10 && address <= 0xFF3F)
		{
			updateApu();
			apu.write(index,value);
		}
		else
		{
			memory[index] = value;
			if (index == 0x00)
			{
				updateJoypad();
			}
		}
	}
	
	/**
	 * Runs the clock. The PPU moves along with it, and the APU catches up in updateApu.
	 */
	public void runCycles(int cycles)
	{
		clock += cycles;
		lcd.run(cycles);
	}
	
	public void updateApu()
	{
		apu.runUntil(clock);
	}
	
	/**
	 * Cycles until the next frame-sequencer step, 1 to 8192.
	 */
	public int calcNextSoundClock()
	{
		return GBSoundController.FRAME_SEQUENCER_PERIOD - (int) (clock % GBSoundController.FRAME_SEQUENCER_PERIOD);
	}
	
	public int calcDotsInModeLeft() { return lcd.calcDotsInModeLeft(); }
	public int calcDotsUntilVBlank() { return lcd.calcDotsUntilVBlank(); }
	
	// Joypad -----
	
	public boolean isButtonDown(int button) { return buttonDown[button]; }
	
	public void setButtonDownOverride(int button, boolean down)
	{
		buttonDown[button] = down;
		updateJoypad();
	}
	
	/**
	 * JOYP bits 0-3 show A, B, SELECT, START when bit 5 is 0 and RIGHT, LEFT, UP, DOWN when bit 4
	 * is 0; a pressed button reads 0. Bits 6-7 read 1.
	 */
	private void updateJoypad()
	{
		int buttons = 0x0F;
		for (int button = 0; button < buttonDown.length; button++)
		{
			if (buttonDown[button] && (memory[0x00] & (button < 4 ? 0x20 : 0x10)) == 0)
			{
				buttons &= ~(1 << (button & 0x03));
			}
		}
		memory[0x00] = 0xC0 | (memory[0x00] & 0x30) | buttons;
	}
	
	// -------------------------------------------------------------------------
	
	public final class State
	{
		public GBLCDController.State getLCDstate() { return lcd.getState(); }
		public GBSoundController.State getSoundState() { return apu.getState(); }
		public int[] getHRam() { return memory; }
		public boolean isDoubleSpeed() { return doubleSpeed; }
		public boolean isDmgMode() { return dmgMode; }
	}
}
