package system;

/**
 * A Game Boy Color. In DMG mode it runs as for a plain Game Boy cartridge.
 */
public class GameBoyColor extends GameBoy
{
	public GameBoyColor()
	{
		this(false);
	}
	
	public GameBoyColor(boolean dmgMode)
	{
		super(dmgMode);
	}
	
	/**
	 * The speed switch that the STOP instruction makes when KEY1 bit 0 is set: bit 0 clears and
	 * bit 7 shows the new speed.
	 */
	public void stop()
	{
		int[] memory = getMemory();
		if ((memory[0x4D] & 0x01) != 0)
		{
			doubleSpeed = !doubleSpeed;
			memory[0x4D] = (memory[0x4D] & 0x7E) | (doubleSpeed ? 0x80 : 0);
		}
	}
}
