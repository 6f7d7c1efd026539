package components.sound;

import java.util.Arrays;

/**
 * The APU's channels and the frame sequencer that clocks their length, sweep and envelope. The
 * registers and wave RAM are the I/O page's bytes at their addresses' low bytes. No sound is output.
 */
public final class GBSoundController
{
	public static final int FRAME_SEQUENCER_PERIOD = 8192;
	
	/**
	 * Low byte of NRx0 for SQ1, SQ2, WAV and NOI; NRx1 to NRx4 follow it.
	 */
	private static final int[] CHANNEL_REGISTERS = {0x10, 0x15, 0x1A, 0x1F};
	/**
	 * Bit i is high at position i of the shapes that GameBoyVariables' DUTY_SHAPES draws.
	 */
	private static final int[] DUTY_PATTERNS = {0x80, 0x81, 0xE1, 0x7E};
	
	private final int[] memory;
	private long cycles;
	private int phase;
	
	private final boolean[] on = new boolean[4];
	private final int[] counter = new int[4];
	private final int[] generatorPhase = new int[4];
	private final int[] length = new int[4];
	private final int[] volume = new int[4];
	private final int[] delayEnvelope = new int[4];
	
	private int sweepFrequency;
	private int sweepAddend;
	private int sweepCounter;
	
	private int linearFeedbackShift;
	private int noiseCounter;
	
	private final State state = new State();
	
	// -------------------------------------------------------------------------
	
	public GBSoundController(int[] memory)
	{
		this.memory = memory;
		// APU on, as the boot ROM leaves it.
		memory[0x26] = 0x80;
		// Wave RAM as a Game Boy Color powers on: $00, $FF repeated.
		for (int i = 0x31; i < 0x40; i += 2)
		{
			memory[i] = 0xFF;
		}
	}
	
	// -------------------------------------------------------------------------
	
	public State getState() { return state; }
	
	/**
	 * Runs the APU until its cycle count reaches the machine's clock.
	 */
	public void runUntil(long clock)
	{
		while (cycles < clock)
		{
			cycles++;
			if (cycles % FRAME_SEQUENCER_PERIOD == 0)
			{
				stepFrameSequencer();
			}
			for (int channel = 0; channel < 4; channel++)
			{
				if (on[channel] && --counter[channel] <= 0)
				{
					counter[channel] = calcPeriod(channel);
					stepGenerator(channel);
				}
			}
		}
	}
	
	/**
	 * Takes the low byte of an address from $FF10 to $FF3F.
	 */
	public void write(int address, int value)
	{
		memory[address] = value;
		if (address == 0x26 && (value & 0x80) == 0)
		{
			Arrays.fill(on,false);
		}
		for (int channel = 0; channel < 4; channel++)
		{
			int nrx1 = CHANNEL_REGISTERS[channel]+1;
			if (address == nrx1)
			{
				length[channel] = channel == 2 ? 256 - value : 64 - (value & 0x3F);
			}
			else if (address == nrx1+3 && (value & 0x80) != 0)
			{
				trigger(channel);
			}
		}
	}
	
	private void trigger(int channel)
	{
		int nrx2 = memory[CHANNEL_REGISTERS[channel]+2];
		on[channel] = true;
		if (length[channel] == 0)
		{
			length[channel] = channel == 2 ? 256 : 64;
		}
		counter[channel] = calcPeriod(channel);
		volume[channel] = nrx2 >> 4;
		delayEnvelope[channel] = nrx2 & 0x07;
		if (channel == 0)
		{
			sweepFrequency = calcFrequency(0);
			sweepCounter = (memory[0x10] >> 4) & 0x07;
			sweepAddend = calcSweepAddend();
		}
		else if (channel == 3)
		{
			linearFeedbackShift = 0x7FFF;
			noiseCounter = 0;
		}
	}
	
	private int calcFrequency(int channel)
	{
		int nrx3 = CHANNEL_REGISTERS[channel]+3;
		return memory[nrx3] | (memory[nrx3+1] & 0x07) << 8;
	}
	
	/**
	 * Cycles between two steps of the generator; for NOI, the divisor that clocks the noise counter.
	 */
	private int calcPeriod(int channel)
	{
		if (channel == 3)
		{
			int divisorCode = memory[0x22] & 0x07;
			return divisorCode == 0 ? 8 : divisorCode * 16;
		}
		return (2048 - calcFrequency(channel)) * (channel == 2 ? 2 : 4);
	}
	
	private int calcSweepAddend()
	{
		int addend = sweepFrequency >> (memory[0x10] & 0x07);
		return (memory[0x10] & 0x08) != 0 ? -addend : addend;
	}
	
	private void stepGenerator(int channel)
	{
		switch (channel)
		{
			case 0: case 1: generatorPhase[channel] = (generatorPhase[channel]+1) & 0x07; break;
			case 2: generatorPhase[channel] = (generatorPhase[channel]+1) & 0x1F; break;
			case 3:
				// The LFSR shifts each time the noise counter's low bits, as many as NR43 bits 4-7
				// give, come round to 0.
				if ((++noiseCounter & ((1 << (memory[0x22] >> 4)) - 1)) == 0)
				{
					int feedback = (linearFeedbackShift ^ (linearFeedbackShift >> 1)) & 0x01;
					linearFeedbackShift = (linearFeedbackShift >> 1) | (feedback << 14);
					if ((memory[0x22] & 0x08) != 0)
					{
						linearFeedbackShift = (linearFeedbackShift & ~0x40) | (feedback << 6);
					}
				}
				break;
		}
	}
	
	private void stepFrameSequencer()
	{
		if ((phase & 0x01) == 0)
		{
			for (int channel = 0; channel < 4; channel++)
			{
				if ((memory[CHANNEL_REGISTERS[channel]+4] & 0x40) != 0 && length[channel] > 0 && --length[channel] == 0)
				{
					on[channel] = false;
				}
			}
		}
		if (phase == 2 || phase == 6)
		{
			clockSweep();
		}
		if (phase == 7)
		{
			for (int channel = 0; channel < 4; channel++)
			{
				int nrx2 = memory[CHANNEL_REGISTERS[channel]+2];
				if (channel != 2 && (nrx2 & 0x07) != 0 && --delayEnvelope[channel] <= 0)
				{
					delayEnvelope[channel] = nrx2 & 0x07;
					volume[channel] = Math.max(0,Math.min(15,volume[channel] + ((nrx2 & 0x08) != 0 ? 1 : -1)));
				}
			}
		}
		phase = (phase+1) & 0x07;
	}
	
	private void clockSweep()
	{
		if (--sweepCounter > 0)
		{
			return;
		}
		sweepCounter = (memory[0x10] >> 4) & 0x07;
		// A sweep period of 0 does no sweep.
		if (sweepCounter == 0)
		{
			return;
		}
		if (sweepFrequency + sweepAddend > 2047)
		{
			on[0] = false;
		}
		else if ((memory[0x10] & 0x07) != 0)
		{
			sweepFrequency += sweepAddend;
			memory[0x13] = sweepFrequency & 0xFF;
			memory[0x14] = (memory[0x14] & 0xF8) | (sweepFrequency >> 8);
			sweepAddend = calcSweepAddend();
		}
	}
	
	// -------------------------------------------------------------------------
	
	/**
	 * The APU as it stands after its last run.
	 */
	public final class State
	{
		public int getRegNR10() { return memory[0x10]; }
		public int getRegNR11() { return memory[0x11]; }
		public int getRegNR12() { return memory[0x12]; }
		public int getRegNR13() { return memory[0x13]; }
		public int getRegNR14() { return memory[0x14]; }
		public int getRegNR21() { return memory[0x16]; }
		public int getRegNR22() { return memory[0x17]; }
		public int getRegNR23() { return memory[0x18]; }
		public int getRegNR24() { return memory[0x19]; }
		public int getRegNR30() { return memory[0x1A]; }
		public int getRegNR31() { return memory[0x1B]; }
		public int getRegNR32() { return memory[0x1C]; }
		public int getRegNR33() { return memory[0x1D]; }
		public int getRegNR34() { return memory[0x1E]; }
		public int getRegNR41() { return memory[0x20]; }
		public int getRegNR42() { return memory[0x21]; }
		public int getRegNR43() { return memory[0x22]; }
		public int getRegNR44() { return memory[0x23]; }
		public int getRegNR50() { return memory[0x24]; }
		public int getRegNR51() { return memory[0x25]; }
		
		/**
		 * Bits 0-3 show the channels that are on.
		 */
		public int getRegNR52()
		{
			int value = memory[0x26] & 0xF0;
			for (int channel = 0; channel < 4; channel++)
			{
				value |= on[channel] ? 1 << channel : 0;
			}
			return value;
		}
		
		public int getCounter(int channel) { return counter[channel]; }
		public int getGeneratorPhase(int channel) { return generatorPhase[channel]; }
		public int getLength(int channel) { return length[channel]; }
		public int getVolume(int channel) { return volume[channel]; }
		public int getDelayEnvelope(int channel) { return delayEnvelope[channel]; }
		
		public int getSample(int channel)
		{
			if (!on[channel])
			{
				return 0;
			}
			switch (channel)
			{
				case 2:
					// Wave RAM holds two samples a byte, high nibble first; NR32 bits 5-6 pick the
					// shift, code 0 silences.
					int wave = memory[0x30 + generatorPhase[2]/2];
					int nibble = (generatorPhase[2] & 0x01) == 0 ? wave >> 4 : wave & 0x0F;
					int code = (memory[0x1C] >> 5) & 0x03;
					return code == 0 ? 0 : nibble >> (code-1);
				case 3:
					return (linearFeedbackShift & 0x01) == 0 ? volume[3] : 0;
				default:
					int duty = memory[CHANNEL_REGISTERS[channel]+1] >> 6;
					return ((DUTY_PATTERNS[duty] >> generatorPhase[channel]) & 0x01) != 0 ? volume[channel] : 0;
			}
		}
		
		public int getPhase() { return phase; }
		
		public int getSweepFrequency() { return sweepFrequency; }
		public int getSweepAddend() { return sweepAddend; }
		public int getSweepCounter() { return sweepCounter; }
		
		public int getRegLinearFeedbackShift() { return linearFeedbackShift; }
		public int getNoiseCounter() { return noiseCounter; }
	}
}
