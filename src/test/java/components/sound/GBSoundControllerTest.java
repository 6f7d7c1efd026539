/*
 * Drives a GameBoy by register writes and clock runs and reads the APU through its State view.
 * runCycles moves only the clock, and the APU follows when updateApu runs, directly or from a
 * write to $FF10-$FF3F.
 */
package components.sound;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import system.GameBoy;

public class GBSoundControllerTest
{
	private final GameBoy gb = new GameBoy();
	private final GBSoundController.State apu = gb.getState().getSoundState();
	
	private void run(int cycles)
	{
		gb.runCycles(cycles);
		gb.updateApu();
	}
	
	@Test public void frameSequencerStepsEvery8192CyclesWhenTheApuCatchesUp()
	{
		assertEquals(8192,gb.calcNextSoundClock());
		gb.runCycles(8191);
		assertEquals(1,gb.calcNextSoundClock());
		gb.runCycles(1);
		assertEquals(8192,gb.calcNextSoundClock());
		assertEquals(0,apu.getPhase());
		// No APU run has happened yet, so the phase is still 0; the write to $FF24 calls
		// updateApu, which reaches cycle 8192 and takes one frame-sequencer step.
		gb.pokeByte(0xFF24,0x77);
		assertEquals(1,apu.getPhase());
	}
	
	@Test public void lengthRunningOutTurnsChannelOff()
	{
		gb.pokeByte(0xFF20,0x3F);
		gb.pokeByte(0xFF23,0xC0);
		gb.pokeByte(0xFF1B,0xFF);
		gb.pokeByte(0xFF1E,0x80);
		run(8191);
		assertEquals(0x8C,apu.getRegNR52());
		run(1);
		assertEquals(0x84,apu.getRegNR52());
	}
	
	@Test public void envelopeStepsOnStep7WithinVolumeRange()
	{
		gb.pokeByte(0xFF12,0xE9);
		gb.pokeByte(0xFF14,0x80);
		gb.pokeByte(0xFF17,0x01);
		gb.pokeByte(0xFF19,0x80);
		run(65535);
		assertEquals(14,apu.getVolume(0));
		run(1);
		assertEquals(15,apu.getVolume(0));
		assertEquals(0,apu.getVolume(1));
		run(65536);
		assertEquals(15,apu.getVolume(0));
	}
	
	@Test public void sweepWritesFrequencyBackUntilItOverflows()
	{
		gb.pokeByte(0xFF10,0x12);
		gb.pokeByte(0xFF14,0x84);
		// Trigger gives frequency 1024 and addend 1024 >> 2 = 256; step 2, at cycle 24576, writes
		// 1280 back and makes the addend 320, then 1600 and 2000 follow until 2500 overflows at
		// cycle 122880.
		run(24576);
		assertEquals(0x00,apu.getRegNR13());
		assertEquals(0x85,apu.getRegNR14());
		assertEquals(320,apu.getSweepAddend());
		run(122879-24576);
		assertEquals(2000,apu.getSweepFrequency());
		assertEquals(0x81,apu.getRegNR52());
		run(1);
		assertEquals(0x80,apu.getRegNR52());
		
		// With a sweep period of 0 a frequency that would overflow at once stays.
		gb.pokeByte(0xFF10,0x00);
		gb.pokeByte(0xFF14,0x87);
		run(131072);
		assertEquals(0x81,apu.getRegNR52());
	}
	
	@Test public void lfsrShiftsAtNoiseRate()
	{
		gb.pokeByte(0xFF21,0xF0);
		gb.pokeByte(0xFF22,0x10);
		gb.pokeByte(0xFF23,0x80);
		run(15);
		assertEquals(0x7FFF,apu.getRegLinearFeedbackShift());
		assertEquals(1,apu.getNoiseCounter());
		run(1);
		assertEquals(0x3FFF,apu.getRegLinearFeedbackShift());
		// Each shift of $7FFF feeds back 0 until only bit 0 is left, whose feedback 1 gives $4000
		// on the 15th shift; bit 0 is then 0, so the sample is the volume, 15.
		run(14*16);
		assertEquals(0x4000,apu.getRegLinearFeedbackShift());
		assertEquals(15,apu.getSample(3));
		
		// 7-bit mode also feeds bit 6.
		gb.pokeByte(0xFF22,0x08);
		gb.pokeByte(0xFF23,0x80);
		run(8);
		assertEquals(0x3FBF,apu.getRegLinearFeedbackShift());
	}
}
