/*
 * Checks the variable tree of GameBoyVariables, mostly by running VariablesExample and searching
 * its printed text. Expected values follow the machine's rules: register masks, PPU dot counts,
 * frame-sequencer steps every 8192 cycles and channel periods.
 */
package variables;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import system.GameBoy;
import system.GameBoyColor;

public class GameBoyVariablesTest
{
	/**
	 * Runs the example and gives what it prints.
	 */
	private static String run(String... args)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Output is captured only while main runs; the finally block puts System.out back even if
		// main throws.
		System.setOut(new PrintStream(bytes,true));
		try
		{
			VariablesExample.main(args);
		}
		finally
		{
			System.setOut(out);
		}
		return bytes.toString();
	}
	
	private static void assertPrints(String output, String... parts)
	{
		for (String part : parts)
		{
			assertTrue("missing:\n" + part + "\nin:\n" + output, output.contains(part));
		}
	}
	
	private static String gameBoyEntries(GameBoy gb)
	{
		Map<String,Variable[]> categories = new GameBoyVariables(gb).getCategories();
		assertEquals("[PPU, APU, Game Boy]",categories.keySet().toString());
		// Only each name's first word is kept, so entries such as Double Speed and DMG Mode give
		// Double and DMG.
		return Arrays.stream(categories.get("Game Boy")).map(v -> v.getName().split(" ")[0]).collect(toList()).toString();
	}
	
	@Test public void categoriesAndGameBoyEntries()
	{
		assertEquals("[Input, IE, IF, DIV, TIMA, TMA, TAC, JOYP, SB, SC]",gameBoyEntries(new GameBoy()));
		assertEquals("[Input, IE, IF, DIV, TIMA, TMA, TAC, JOYP, SB, SC, SVBK, KEY1, VBK, Double, DMG]",gameBoyEntries(new GameBoyColor()));
	}
	
	@Test public void exampleEditsByNameAndPrintsTree()
	{
		String output = run("dmg","NOPE=1","LCDC=$81","100");
		assertTrue(output.startsWith("No editable variable named NOPE\nPPU\n  LCDC ($FF40) = $81\n    Bit 7 - LCD Display Enable = 1 (On)\n"));
		assertPrints(output,
			"\n  RDiM = 152 [Remaining dots in current mode]\n  Dots until Vblank = 65564 [Remaining dots until next vblank]\nAPU\n",
			"\nGame Boy\n  Input\n    A      = false [Boolean]\n");
	}
	
	// PPU -----
	
	@Test public void ppuRegistersDecodedAndEdited()
	{
		// No machine name comes first, so a plain GameBoy is built and every argument is used.
		// After 1000 dots LY is 2 at dot 88, mode 3; STAT $48, the coincidence flag as LYC is 2,
		// and the mode give $4F.
		assertPrints(run("LCDC=83","LCDC=zz","SCX=12","LYC=2","STAT=48","WX=$07","1000"),
			"  LCDC ($FF40) = $83\n",
			"    Bit 1 - OBJ (Sprite) Display Enable = 1 (On)\n",
			"  STAT ($FF41) = $4F\n    Bit 6 - LYC=LY Coincidence Interrupt = Enabled\n    Bit 5 - Mode 2 OAM Interrupt = Disabled\n"
			+ "    Bit 4 - Mode 1 V-Blank Interrupt = Disabled\n    Bit 3 - Mode 0 H-Blank Interrupt = Enabled\n"
			+ "    Bit 2 - Coincidence Flag = LYC=LY\n    Bit 1 - Mode Flag = 3 (Render)\n"
			+ "  SCY  ($FF42) = $00\n  SCX  ($FF43) = $12\n  LY   ($FF44) = $02\n  LYC  ($FF45) = $02\n",
			"  WX   ($FF4B) = $07\n");
	}
	
	// Game Boy -----
	
	@Test public void systemRegistersAndInterruptBits()
	{
		assertPrints(run("IE=05","IF=$1F","TAC=zz","SC=81"),
			"  IE   ($FFFF) = $05\n    V-Blank Interrupt = 1 (Enabled)\n    LCD STAT Interrupt = 0\n    Timer Interrupt = 1 (Enabled)\n",
			"  IF   ($FF0F) = $1F\n    V-Blank Interrupt = 1 (Requested)\n",
			"  TAC  ($FF07) = $00\n",
			"  SC   ($FF02) = $81\n");
	}
	
	@Test public void buttonOverrideReachesJoyp()
	{
		// With A down and select $10, updateJoypad gives $C0 | $10 | $0E = $DE; with A released
		// and both groups selected the value is $CF.
		assertPrints(run("A=true","JOYP=10"),"    A      = true [Boolean]\n","  JOYP ($FF00) = $DE\n");
		assertPrints(run("A=true","A=false"),"    A      = false [Boolean]\n","  JOYP ($FF00) = $CF\n");
	}
	
	@Test public void colorEntries()
	{
		assertTrue(run("cgb","SVBK=02","VBK=01","KEY1=01").endsWith(
			"  SVBK ($FF70) = $02\n  KEY1 ($FF4D) = $01\n  VBK  ($FF4F) = $01\n  Double Speed = Disabled (Preparing Switch)\n  DMG Mode = Disabled\n"));
		// stop finds KEY1 bit 0 set, so it switches to double speed and KEY1 becomes $80; cgb-dmg
		// builds GameBoyColor(true), so DMG Mode reads Enabled.
		assertTrue(run("cgb-dmg","KEY1=01","stop").endsWith(
			"  KEY1 ($FF4D) = $80\n  VBK  ($FF4F) = $00\n  Double Speed = Enabled\n  DMG Mode = Enabled\n"));
	}
	
	// APU -----
	
	@Test public void apuRegistersDecodedEditedAndTriggered()
	{
		// NR24 bit 7 triggers SQ2, so NR52 adds bit 1 to the power-on $80, giving $82. Duty 2 is
		// pattern $E1, bit i high at position i, drawn -____---.
		assertPrints(run("NR50=8F","NR51=$1E","NR10=1x","NR21=80","NR22=F0","NR24=80","NR30=80","NR32=40"),
			"  NR50 ($FF24) = $8F (Left: 7 + VIN, Right: 0 + VIN)\n"
			+ "  NR51 ($FF25) = $1E (Left: 0111, Right: 1000) [SQ1 SQ2 WAV NOI]\n"
			+ "    Channels left = --- SQ2 WAV NOI [SQ1 SQ2 WAV NOI]\n    Channels right = SQ1 --- --- --- [SQ1 SQ2 WAV NOI]\n"
			+ "  NR52 ($FF26) = $82 (APU On,  --- SQ2 --- ---) [SQ1 SQ2 WAV NOI]\n  NR10 ($FF10) = $00\n"
			+ "  NR11 ($FF11) = $00 (SQ1 Duty: 0 _______-)\n",
			"  NR21 ($FF16) = $80 (SQ2 Duty: 2 -____---)\n  NR22 ($FF17) = $F0\n",
			"  NR30 ($FF1A) = $80 (WAV DAC: On)\n",
			"  NR32 ($FF1C) = $40 (WAV Volume: 50%)\n");
		assertPrints(run("NR14=80","NR52=00"),"  NR52 ($FF26) = $00 (Off) [");
	}
	
	@Test public void channelStateAfterTriggerAndCycles()
	{
		// After 20000 cycles SQ1, period (2048 - 1792) * 4 = 1024, has taken 19 steps, index 3,
		// next at 20480; its sweep counter of 2 skips step 2, so the sweep comes at step 6, 57344
		// - 20000 = 37344 cycles on. NOI's 63 length steps end at 24576 + 62 * 16384 - 20000 =
		// 1020384.
		assertPrints(run("NR10=21","NR11=3E","NR12=F3","NR13=00","NR14=C7","NR21=C0","NR22=F0","NR24=80",
				"NR30=80","NR32=20","NR33=00","NR34=87","NR42=A9","NR43=11","NR44=C0","20000"),
			"  Channel 1 (SQ1)\n    Cycles to next sample = 480\n    Index = 3\n    Sample = 0\n"
			+ "    Cycles until length expires = 1 4576\n    Volume = 15\n    Envelope Direction = Quieter\n"
			+ "    Cycles to next envelope = 176608\n    Sweep Frequency = 1792\n    Sweep Addend = 896\n    Cycles to next sweep = 37344\n"
			+ "  Channel 2 (SQ2)\n    Cycles to next sample = 4576\n    Index = 2\n    Sample = 15\n"
			+ "    Cycles until length expires = Never\n    Volume = 15\n    Envelope Direction = Disabled\n    Cycles to next envelope = Disabled\n"
			+ "  Channel 3 (WAV)\n    Cycles to next sample = 480\n    Index = 7\n    Sample = 15\n"
			+ "    Cycles until length expires = Never\n    Volume = 100%\n"
			+ "  Channel 4 (NOI)\n    Cycles to next sample = 16\n    Sample = 0\n"
			+ "    Cycles until length expires = 63 1020384\n    Volume = 10\n    Envelope Direction = Louder\n"
			+ "    Cycles to next envelope = 45536\n    LFSR = 100111111010101\n    Noise Counter = 1250\n");
	}
}
