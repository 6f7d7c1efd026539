/*
 * Checks the PPU's line and mode timing, LY and STAT writes, JOYP's button groups and the Color's
 * speed switch, all through GameBoy.
 */
package system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import components.video.GBLCDController;

public class GameBoyTest
{
	@Test public void modeAndVBlankBoundaries()
	{
		GameBoy gb = new GameBoy();
		GBLCDController.State ppu = gb.getState().getLCDstate();
		int[][] steps =
		{
			// cycles to run, LY, mode, dots left in mode, dots until V-Blank
			{79, 0, 2, 1, 65585}, {1, 0, 3, 172, 65584}, {172, 0, 0, 204, 65412}, {204, 1, 2, 80, 65208},
			{65208, 144, 1, 4560, 70224}, {4559, 153, 1, 1, 65665}, {1, 0, 2, 80, 65664}
		};
		for (int[] step : steps)
		{
			gb.runCycles(step[0]);
			assertEquals(step[1],ppu.getRegLY());
			assertEquals(step[2],ppu.getRegSTAT() & 0x03);
			assertEquals(step[3],gb.calcDotsInModeLeft());
			assertEquals(step[4],gb.calcDotsUntilVBlank());
		}
	}
	
	@Test public void lyWriteRestartsFrameAndStatKeepsBits3To6()
	{
		GameBoy gb = new GameBoy();
		GBLCDController.State ppu = gb.getState().getLCDstate();
		gb.runCycles(1000);
		gb.pokeByte(0xFF44,0x99);
		// pokeByte masks $1FF to $FF and STAT keeps $78; with LY 0 equal to LYC 0 and mode 2 it
		// reads $78 | $04 | $02 = $7E.
		gb.pokeByte(0xFF41,0x1FF);
		assertEquals(0,ppu.getRegLY());
		assertEquals(80,gb.calcDotsInModeLeft());
		assertEquals(0x7E,ppu.getRegSTAT());
	}
	
	@Test public void joypShowsPressedButtonsOfSelectedGroups()
	{
		GameBoy gb = new GameBoy();
		gb.setButtonDownOverride(1,true); // B
		gb.setButtonDownOverride(6,true); // UP
		// B clears bit 1 when bit 5 is 0 and UP clears bit 2 when bit 4 is 0, so select 0 gives
		// $C0 | $09 = $C9.
		int[] expected = {0xC9, 0xDD, 0xEB, 0xFF};
		for (int select = 0; select < 4; select++)
		{
			gb.pokeByte(0xFF00,select << 4);
			assertEquals(expected[select],gb.getMemory()[0x00]);
		}
	}
	
	@Test public void stopSwitchesSpeedOnlyWhenKey1Bit0IsSet()
	{
		GameBoyColor gbc = new GameBoyColor();
		gbc.stop();
		assertFalse(gbc.getState().isDoubleSpeed());
		gbc.pokeByte(0xFF4D,0x01);
		gbc.stop();
		gbc.stop();
		assertTrue(gbc.getState().isDoubleSpeed());
		assertEquals(0x80,gbc.getMemory()[0x4D]);
		gbc.pokeByte(0xFF4D,0x81);
		gbc.stop();
		assertFalse(gbc.getState().isDoubleSpeed());
		assertEquals(0x00,gbc.getMemory()[0x4D]);
	}
}
