/*
 * Builds a tree of named debugger variables for a Game Boy emulator, grouped under the keys "PPU",
 * "APU" and "Game Boy", and hands the map to AbstractVariables. Each entry is an anonymous
 * AbstractVariable whose getValue reads the current emulator state on every call, so values track
 * the machine as it runs. Register entries are editable: setValue strips "$", parses hex and pokes
 * the byte to the register's I/O address through gb.pokeByte, ignoring any exception.
 * Sub-variables decode single bits, channel internals and timings, the timings being derived from
 * calcNextSoundClock and the frame sequencer period.
 */
package variables;

import components.sound.GBSoundController;
import components.video.GBLCDController;

import java.util.LinkedHashMap;
import java.util.Map;

import system.GameBoy;
import system.GameBoyColor;

public final class GameBoyVariables extends AbstractVariables
{
	/**
	 * Order must match the index switches in createPPURegisterVariable, where index 0 (LCDC) and
	 * index 1 (STAT) also get per-bit sub-variables.
	 */
	private static final String[] PPU_REGISTER_NAMES =
	{
		"LCDC ($FF40)", "STAT ($FF41)", "SCY  ($FF42)", "SCX  ($FF43)", "LY   ($FF44)", "LYC  ($FF45)",
		"BGP  ($FF47)", "OBP0 ($FF48)", "OBP1 ($FF49)", "WY   ($FF4A)", "WX   ($FF4B)" 
	};
	
	/**
	 * Position drives the switches in createAPUVariable. Indices 1 and 2 (NR51, NR52) get the
	 * channel legend and builder, and indices 4, 8, 12 and 14 get decoded display values.
	 */
	private static final String[] APU_REGISTER_NAMES =
	{
		"NR50 ($FF24)", "NR51 ($FF25)", "NR52 ($FF26)",
		"NR10 ($FF10)", "NR11 ($FF11)", "NR12 ($FF12)", "NR13 ($FF13)", "NR14 ($FF14)",
		"NR21 ($FF16)", "NR22 ($FF17)", "NR23 ($FF18)", "NR24 ($FF19)",
		"NR30 ($FF1A)", "NR31 ($FF1B)", "NR32 ($FF1C)", "NR33 ($FF1D)", "NR34 ($FF1E)",
		"NR41 ($FF20)", "NR42 ($FF21)", "NR43 ($FF22)", "NR44 ($FF23)" 
	};
	
	/**
	 * The array position is the button number passed to isButtonDown and setButtonDownOverride;
	 * names are padded to equal width.
	 */
	private static final String[] BUTTON_NAMES = {"A     ", "B     ", "SELECT", "START ", "RIGHT ", "LEFT  ", "UP    ", "DOWN  "};
	
	/**
	 * Parallel to SYSTEM_VARIABLE_ADDRESS; the last NUM_GAME_BOY_COLOR_VARIABLES entries are only
	 * shown for GameBoyColor.
	 */
	private static final String[] SYSTEM_VARIABLE_NAMES =
	{
		"IE  ", "IF  ", "DIV ", "TIMA", "TMA ", "TAC ", "JOYP", "SB  ", "SC  ", "SVBK", "KEY1", "VBK "
	};
	
	/**
	 * Low bytes of the I/O addresses, OR'd with 0xFF00 for labels and pokes, e.g. 0x0F becomes
	 * $FF0F.
	 */
	private static final int[] SYSTEM_VARIABLE_ADDRESS = {0xFF, 0x0F, 0x04, 0x05, 0x06, 0x07, 0x00, 0x01, 0x02, 0x70, 0x4D, 0x4F};
	private static final int NUM_GAME_BOY_COLOR_VARIABLES = 3;
	
	private static final String[] CHANNEL_NAMES = {"SQ1", "SQ2", "WAV", "NOI"};
	/**
	 * Indexed by bits 6-7 of NR11 or NR21, each string drawing one eight-step period.
	 */
	private static final String[] DUTY_SHAPES = {"_______-", "-______-", "-____---", "_------_"};
	
	// -------------------------------------------------------------------------
	
	protected GameBoyVariables(GameBoy gb)
	{
		super(createVariables(gb));
	}
	
	// -------------------------------------------------------------------------
	
	private static Map<String,Variable[]> createVariables(GameBoy gb)
	{
		// Insertion order is kept, so the categories always list as PPU, APU, Game Boy.
		Map<String,Variable[]> categories = new LinkedHashMap<>();
		
		categories.put("PPU", createPPUVariables(gb));
		categories.put("APU", createAPUVariables(gb));
		categories.put("Game Boy", createSystemVariables(gb));
		
		return categories;
	}
	
	private static Variable[] createPPUVariables(GameBoy gb)
	{
		// Eleven register entries followed by the two dot counters in the last two slots.
		Variable[] variables = new Variable[PPU_REGISTER_NAMES.length + 2];
		
		for (int i = 0; i < variables.length-2; i++)
		{
			variables[i] = createPPURegisterVariable(gb,i);
		}
		
		variables[variables.length-2] = new AbstractVariable("RDiM","Remaining dots in current mode") {
			@Override public String getValue() { return Integer.toString(gb.calcDotsInModeLeft()); }
		};
		
		variables[variables.length-1] = new AbstractVariable("Dots until Vblank","Remaining dots until next vblank") {
			@Override public String getValue() { return Integer.toString(gb.calcDotsUntilVBlank()); }
		};
		
		return variables;
	}
	
	private static Variable createPPURegisterVariable(final GameBoy gb, final int index)
	{
		// The state object is fetched once here; every getValue below calls its getters again at
		// read time.
		final GBLCDController.State ppu = gb.getState().getLCDstate();
		
		// Description of bits in flag registers
		
		final String[][] allBitNames = new String[][]
		{
			new String[] {
					"BG/Window Display/Priority", "OBJ (Sprite) Display Enable", "OBJ (Sprite) Size", "BG Tile Map Display Select",
					"BG & Window Tile Data Select", "Window Display Enable", "Window Tile Map Display Select", "LCD Display Enable"
			},
			new String[] {
					null, "Mode Flag", "Coincidence Flag", "Mode 0 H-Blank Interrupt", "Mode 1 V-Blank Interrupt",
					"Mode 2 OAM Interrupt", "LYC=LY Coincidence Interrupt"
			}
		};
		
		// One row per LCDC bit, with the column chosen by the bit value, e.g. bit 2 set gives
		// "8x16".
		final String[][] lcdcBitValues = new String[][]
		{
			{"Off","On"}, {"Off","On"}, {"8x8","8x16"}, {"$9800-$9BFF","$9C00-$9FFF"},
			{"$8800-97FF", "$8000-$8FFF"}, {"Off","On"}, {"$9800-$9BFF","$9C00-$9FFF"}, {"Off","On"}
		};
		
		// Indexed by the two low STAT bits.
		final String[] modeNames = {"H-Blank","V-Blank","OAM","Render"};
			
		Variable[] subVariables;
		
		// Only LCDC and STAT have bit names; every other register gets no sub-variables.
		if (index < allBitNames.length)
		{
			// LCDC shows all 8 bits, while STAT shows 6 entries, so its null bit-0 name is never
			// used and the bit-1 entry covers the two-bit mode.
			subVariables = new Variable[index==0 ? allBitNames[index].length : allBitNames[index].length-1];
			for (int subIndex = 0; subIndex < subVariables.length; subIndex++)
			{
				// Entries run from the highest bit down: for LCDC subIndex 0 is bit 7, and for
				// STAT subIndex 0 is bit 6 and subIndex 5 is bit 1.
				final int bitIndex = allBitNames[index].length-1-subIndex;
				subVariables[subIndex] = new AbstractVariable("Bit "+bitIndex+" - "+allBitNames[index][bitIndex]) {
					@Override public String getValue() {
						if (index==0)
						{
							// Example: LCDC=$91 and bit 4 gives (0x91>>4)&1 = 1, shown as "1
							// ($8000-$8FFF)".
							int bitValue = (ppu.getRegLCDC() >> bitIndex) & 0x01;
							return bitValue+" ("+lcdcBitValues[bitIndex][bitValue]+")";
						}
						else
						{
							// STAT bits 3-6 are the interrupt source selects, shown as enabled or
							// disabled text.
							if (bitIndex > 2)
							{
								return toEnabledString((ppu.getRegSTAT() & (1 << bitIndex)) != 0);
							}
							else if (bitIndex == 2)
							{
								return ((ppu.getRegSTAT() & (1 << bitIndex)) != 0) ? "LYC=LY" : "LYC<>LY";
							}
							else
							{
								// Example: STAT=$87 gives mode 3, shown as "3 (Render)".
								int mode = ppu.getRegSTAT() & 0x03;
								return mode+" ("+modeNames[mode]+")";
							}
						}
					}
				};
			}
		}
		else
		{
			subVariables = Variable.NO_VARIABLES;
		}
		
		return new AbstractVariable(PPU_REGISTER_NAMES[index]) {
			@Override public String getValue()
			{
				int regValue;
				// Case numbers follow the PPU_REGISTER_NAMES order.
				switch (index)
				{
					case 0: regValue = ppu.getRegLCDC(); break;
					case 1: regValue = ppu.getRegSTAT(); break;
					case 2: regValue = ppu.getRegSCY(); break;
					case 3: regValue = ppu.getRegSCX(); break;
					case 4: regValue = ppu.getRegLY(); break;
					case 5: regValue = ppu.getRegLYC(); break;
					case 6: regValue = ppu.getRegBGP(); break;
					case 7: regValue = ppu.getRegOBP0(); break;
					case 8: regValue = ppu.getRegOBP1(); break;
					case 9: regValue = ppu.getRegWY(); break;
					case 10: regValue = ppu.getRegWX(); break;
					default: throw new ArrayIndexOutOfBoundsException(index);
				}
				return String.format("$%02X",regValue);
			}
			
			// Allow editing the register by poking to the respective I/O address.

			@Override public boolean isEditable() { return true; }
			
			@Override public void setValue(String text)
			{
				try
				{
					// "$1F" and "1F" both parse to 31. Malformed text throws and is swallowed
					// below, so nothing is poked. Addresses skip $FF46 to match the name table.
					int value = Integer.parseInt(text.replace("$",""),16);
					switch (index)
					{
						case 0: gb.pokeByte(0xFF40,value); break;
						case 1: gb.pokeByte(0xFF41,value); break;
						case 2: gb.pokeByte(0xFF42,value); break;
						case 3: gb.pokeByte(0xFF43,value); break;
						case 4: gb.pokeByte(0xFF44,value); break;
						case 5: gb.pokeByte(0xFF45,value); break;
						case 6: gb.pokeByte(0xFF47,value); break;
						case 7: gb.pokeByte(0xFF48,value); break;
						case 8: gb.pokeByte(0xFF49,value); break;
						case 9: gb.pokeByte(0xFF4A,value); break;
						case 10: gb.pokeByte(0xFF4B,value); break;
					}
				}
				catch (Exception e) {}
			}
			
			// Sub-Variables -----
			
			@Override public Variable[] getVariables() { return subVariables; }
		};
	}
	
	private static Variable[] createAPUVariables(GameBoy gb)
	{
		final GBSoundController.State apu = gb.getState().getSoundState();
		
		// The 21 register entries come first, then one group entry per channel.
		Variable[] variables = new Variable[APU_REGISTER_NAMES.length + CHANNEL_NAMES.length];
		
		for (int i = 0; i < APU_REGISTER_NAMES.length; i++)
		{
			variables[i] = createAPUVariable(gb,i);
		}
		
		for (int ch = 0; ch < CHANNEL_NAMES.length; ch++)
		{
			final int channel = ch;
			// Entry counts: SQ1 has the 5 common entries plus 2 envelope and 3 sweep entries, SQ2
			// has common plus envelope, WAV has only the common 5, and NOI has 8 after the
			// rearrangement below.
			Variable[] channelVars = new Variable[new int[]{10,7,5,8}[channel]];
			
			channelVars[0] = new AbstractVariable("Cycles to next sample") {
				// This is the only getter here that calls gb.updateApu() before reading.
				@Override public String getValue()  { gb.updateApu(); return Integer.toString(apu.getCounter(channel)); }
			};
			channelVars[1] = new AbstractVariable("Index") {
				@Override public String getValue() { return Integer.toString(apu.getGeneratorPhase(channel)); }
			};
			
			channelVars[2] = new AbstractVariable("Sample") {
				@Override public String getValue() { return Integer.toString(apu.getSample(channel)); }
			};
			
			channelVars[3] = new AbstractVariable("Cycles until length expires") {
				@Override public String getValue()
				{
					boolean lengthEnabled = false;
					switch (channel)
					{
						// Bit 6 (0x40) of each channel's NRx4 register gates the length counter.
						case 0: lengthEnabled = (apu.getRegNR14() & 0x40) != 0; break;
						case 1: lengthEnabled = (apu.getRegNR24() & 0x40) != 0; break;
						case 2: lengthEnabled = (apu.getRegNR34() & 0x40) != 0; break;
						case 3: lengthEnabled = (apu.getRegNR44() & 0x40) != 0; break;
					}
					if (!lengthEnabled)
					{
						return "Never";
					}
					
					// Prints the length and then a cycle count. Example: length 3 and phase 0 give
					// the next sound clock plus (2*2+0) = 4 frame sequencer periods.
					return apu.getLength(channel)+" "+Integer.toString(
						gb.calcNextSoundClock() + (Math.max(0,apu.getLength(channel)-1)*2+(apu.getPhase()&0x01)) * GBSoundController.FRAME_SEQUENCER_PERIOD
					);
				}
			};
			
			channelVars[4] = new AbstractVariable("Volume") {
				@Override public String getValue()
				{
					if (channel == 2)
					{
						// NR32 bits 5-6: code 1 gives 100%, 2 gives 50% and 3 gives 25%. For code
						// 0 the shift distance -1 is masked by Java to 31, so 100>>31 gives 0%.
						int value = ((apu.getRegNR32() >> 5)&0x03)-1;
						return Integer.toString(100 >> value)+"%";
					}
					return Integer.toString(apu.getVolume(channel));
				}
			};
			
			// Only SQ1, SQ2 and NOI have arrays longer than 5 and get envelope entries.
			if (channelVars.length > 5)
			{
				// SQ1, SQ2 and NOI.
				
				channelVars[5] = new AbstractVariable("Envelope Direction") {
					@Override public String getValue()
					{
						int value = 0;
						switch (channel)
						{
							case 0: value = apu.getRegNR12(); break;
							case 1: value = apu.getRegNR22(); break;
							case 3: value = apu.getRegNR42(); break;
						}
						
						// An envelope period of 0 in bits 0-2 means no envelope steps; bit 3 picks
						// the direction.
						if ((value & 0x07) == 0)
						{
							return "Disabled";
						}
						return (value & 0x08) != 0 ? "Louder" : "Quieter";
					}
				};
				
				channelVars[6] = new AbstractVariable("Cycles to next envelope") {
					@Override public String getValue()
					{
						int value = 0;
						switch (channel)
						{
							case 0: value = apu.getRegNR12(); break;
							case 1: value = apu.getRegNR22(); break;
							case 3: value = apu.getRegNR42(); break;
						}
						
						if ((value & 0x07) == 0)
						{
							return "Disabled";
						}
						// Example: envelope delay 2 and phase 5 give (1*8 + (8-6)) = 10 periods
						// after the next sound clock.
						return Integer.toString(
							gb.calcNextSoundClock() + (Math.max(0,apu.getDelayEnvelope(channel)-1) * 8 + (8-(apu.getPhase()+1))) * GBSoundController.FRAME_SEQUENCER_PERIOD 
						);
					}
				};
			}
			
			if (channel == 0)
			{
				// SQ1
				
				channelVars[7] = new AbstractVariable("Sweep Frequency") {
					@Override public String getValue() { return Integer.toString(apu.getSweepFrequency()); }
				};
				channelVars[8] = new AbstractVariable("Sweep Addend") {
					@Override public String getValue() { return Integer.toString(apu.getSweepAddend()); }
				};
				channelVars[9] = new AbstractVariable("Cycles to next sweep") {
					// Example: sweep counter 3 and phase 1 give (2*4 + (4-((2&3)+1))) = 9 periods
					// after the next sound clock.
					@Override public String getValue() { return Integer.toString(
						gb.calcNextSoundClock() + (Math.max(0,apu.getSweepCounter()-1) * 4 + (4-(((apu.getPhase()+1)&0x03)+1))) * GBSoundController.FRAME_SEQUENCER_PERIOD); } 
				};
			}
			else if (channel == 3)
			{
				// NOI
				
				for (int i = 1; i < 6; i++)
				{
					// Shifting slots 2-6 down one place drops "Index" for the noise channel and
					// frees slots 6 and 7.
					channelVars[i] = channelVars[i+1];
				}
				
				channelVars[6] = new AbstractVariable("LFSR") {
					@Override public String getValue() {
						// toBinaryString has no leading zeros, so the value is padded to 15
						// characters with spaces that are turned into zeros, e.g. 5 becomes
						// "000000000000101".
						return String.format("%15s",Integer.toBinaryString(apu.getRegLinearFeedbackShift())).replace(' ','0');
					}
				};
				channelVars[7] = new AbstractVariable("Noise Counter") {
					@Override public String getValue() { return Integer.toString(apu.getNoiseCounter()); }
				};
			}
			
			// A group entry with no value of its own, only the channel's sub-variables.
			variables[APU_REGISTER_NAMES.length+channel] = new AbstractVariable("Channel "+(channel+1)+" ("+CHANNEL_NAMES[channel]+")") {
				@Override public String getValue() { return null; }
				
				// Sub-Variables -----
				
				@Override public Variable[] getVariables() { return channelVars; }
			};
		}
		
		return variables;
	}
	
	private static Variable createAPUVariable(GameBoy gb, final int index)
	{
		// Only NR51 and NR52 get a builder. It is reused across reads and reset with setLength(0)
		// before each use.
		final StringBuilder channelBuilder = index != 1 && index != 2 ? null : new StringBuilder();
		
		final GBSoundController.State apu = gb.getState().getSoundState();
		
		// Built for both NR51 and NR52, but getVariables returns it only for NR51.
		final Variable[] nr51Variables = channelBuilder == null ? null : new Variable[] {
			new AbstractVariable("Channels left", "SQ1 SQ2 WAV NOI") {
				@Override public String getValue()
				{
					channelBuilder.setLength(0);
					for (int i = 0; i < CHANNEL_NAMES.length; i++)
					{
						if (i > 0)
						{
							channelBuilder.append(' ');
						}
						// The left mapping uses bits 0-3 and the right mapping bits 4-7. Example:
						// NR51=$F3 shows "SQ1 SQ2 --- ---" on the left.
						if ((apu.getRegNR51() & (1 << i)) != 0)
						{
							channelBuilder.append(CHANNEL_NAMES[i]);
						}
						else
						{
							channelBuilder.append("---");
						}
					}
					return channelBuilder.toString();
				}
			},
			new AbstractVariable("Channels right", "SQ1 SQ2 WAV NOI") {
				@Override public String getValue()
				{
					channelBuilder.setLength(0);
					for (int i = 0; i < CHANNEL_NAMES.length; i++)
					{
						if (i > 0)
						{
							channelBuilder.append(' ');
						}
						if ((apu.getRegNR51() & (0x10 << i)) != 0)
						{
							channelBuilder.append(CHANNEL_NAMES[i]);
						}
						else
						{
							channelBuilder.append("---");
						}
					}
					return channelBuilder.toString();
				}
			}
		};
		
		// The channel legend is the description only for NR51 and NR52.
		return new AbstractVariable(APU_REGISTER_NAMES[index], index != 1 && index != 2 ? null : "SQ1 SQ2 WAV NOI") {
			@Override public String getValue()
			{
				int regValue;
				switch (index)
				{
					case 0: regValue = apu.getRegNR50(); break;
					case 1: regValue = apu.getRegNR51(); break;
					case 2: regValue = apu.getRegNR52(); break;
					case 3: regValue = apu.getRegNR10(); break;
					case 4: regValue = apu.getRegNR11(); break;
					case 5: regValue = apu.getRegNR12(); break;
					case 6: regValue = apu.getRegNR13(); break;
					case 7: regValue = apu.getRegNR14(); break;
					case 8: regValue = apu.getRegNR21(); break;
					case 9: regValue = apu.getRegNR22(); break;
					case 10: regValue = apu.getRegNR23(); break;
					case 11: regValue = apu.getRegNR24(); break;
					case 12: regValue = apu.getRegNR30(); break;
					case 13: regValue = apu.getRegNR31(); break;
					case 14: regValue = apu.getRegNR32(); break;
					case 15: regValue = apu.getRegNR33(); break;
					case 16: regValue = apu.getRegNR34(); break;
					case 17: regValue = apu.getRegNR41(); break;
					case 18: regValue = apu.getRegNR42(); break;
					case 19: regValue = apu.getRegNR43(); break;
					case 20: regValue = apu.getRegNR44(); break;
					default: throw new ArrayIndexOutOfBoundsException(index);
				}
				
				return String.format("$%02X",regValue);
			}
			
			@Override public String getDisplayValue()
			{
				switch (index)
				{
					case 0: // NR50
					{
						// Bits 0-2 and 4-6 are the left and right volumes, and bits 3 and 7 add
						// VIN. Example: $77 shows "(Left: 7, Right: 7)".
						return super.getDisplayValue() + " " + (
							"(Left: "+(apu.getRegNR50() & 0x07)+((apu.getRegNR50() & 0x08)!=0?" + VIN":"")+
							", Right: "+((apu.getRegNR50() >>4)&0x07)+((apu.getRegNR50() & 0x80)!=0?" + VIN)":")")
						);
					}
					case 1: // NR51
					{
						if (channelBuilder != null)
						{
							channelBuilder.setLength(0);
							channelBuilder.append(super.getDisplayValue());
							channelBuilder.append(" (Left: ");
							for (int i = 0; i < CHANNEL_NAMES.length; i++)
							{
								// One digit per channel in SQ1 to NOI order. Example: NR51=$F3
								// shows "(Left: 1100, Right: 1111)".
								if ((apu.getRegNR51() & (0x01 << i)) != 0)
								{
									channelBuilder.append(1);
								}
								else
								{
									channelBuilder.append(0);
								}
							}
							channelBuilder.append(", Right: ");
							for (int i = 0; i < CHANNEL_NAMES.length; i++)
							{
								if ((apu.getRegNR51() & (0x10 << i)) != 0)
								{
									channelBuilder.append(1);
								}
								else
								{
									channelBuilder.append(0);
								}
							}
							return channelBuilder.append(')').toString();
						}
						break;
					}
					case 2: // NR52
					{
						if (channelBuilder != null)
						{
							// Bit 7 is the APU power switch and bits 0-3 are the per-channel
							// status flags, listed only while powered.
							if ((apu.getRegNR52() & 0x80) != 0)
							{
								channelBuilder.setLength(0);
								channelBuilder.append(super.getDisplayValue());
								channelBuilder.append(" (APU On, ");
								for (int i = 0; i < CHANNEL_NAMES.length; i++)
								{
									channelBuilder.append(' ');
									if ((apu.getRegNR52() & (0x01 << i)) != 0)
									{
										channelBuilder.append(CHANNEL_NAMES[i]);
									}
									else
									{
										channelBuilder.append("---");
									}
								}
								return channelBuilder.append(')').toString();
							}
							return super.getDisplayValue()+" (Off)";
						}
						 // intentional no break
					}
					case 4: case 8: // NR11 and NR21
					{
						int regValue = index == 4 ? apu.getRegNR11() : apu.getRegNR21();
						
						// index/5+1 maps 4 to SQ1 and 8 to SQ2. Bits 6-7 of a byte value range
						// from 0 to 3 and index DUTY_SHAPES.
						return super.getDisplayValue()+" (SQ"+(index/5+1)+" Duty: "+
							(regValue >> 6)+" "+DUTY_SHAPES[regValue >> 6]+")";
					}
					// Bit 7 of NR30 is the wave DAC switch.
					case 12: // NR30
					{
						return super.getDisplayValue()+" (WAV DAC: "+
							((apu.getRegNR30() & 0x80) != 0 ? "On)" : "Off)");
					}
					case 14: // NR32
					{
						// Same volume decoding as the WAV channel's Volume entry.
						return super.getDisplayValue()+" (WAV Volume: "+
							(100 >> (((apu.getRegNR32() >> 5)&0x03)-1))+"%)";
					}
				}
				// All other registers show only the plain hex value.
				return super.getDisplayValue();
			}

			// Sub-Variables -----
			
			@Override public Variable[] getVariables() { return index==1 ? nr51Variables : super.getVariables(); }
			
			// Allow editing the register by poking to the respective I/O address.

			@Override public boolean isEditable() { return true; }
			
			@Override public void setValue(String text)
			{
				try
				{
					// Addresses skip $FF15 and $FF1F, matching the names table. A parse failure
					// pokes nothing.
					int value = Integer.parseInt(text.replace("$",""),16);
					switch (index)
					{
						case 0: gb.pokeByte(0xFF24,value); break;
						case 1: gb.pokeByte(0xFF25,value); break;
						case 2: gb.pokeByte(0xFF26,value); break;
						case 3: gb.pokeByte(0xFF10,value); break;
						case 4: gb.pokeByte(0xFF11,value); break;
						case 5: gb.pokeByte(0xFF12,value); break;
						case 6: gb.pokeByte(0xFF13,value); break;
						case 7: gb.pokeByte(0xFF14,value); break;
						case 8: gb.pokeByte(0xFF16,value); break;
						case 9: gb.pokeByte(0xFF17,value); break;
						case 10: gb.pokeByte(0xFF18,value); break;
						case 11: gb.pokeByte(0xFF19,value); break;
						case 12: gb.pokeByte(0xFF1A,value); break;
						case 13: gb.pokeByte(0xFF1B,value); break;
						case 14: gb.pokeByte(0xFF1C,value); break;
						case 15: gb.pokeByte(0xFF1D,value); break;
						case 16: gb.pokeByte(0xFF1E,value); break;
						case 17: gb.pokeByte(0xFF20,value); break;
						case 18: gb.pokeByte(0xFF21,value); break;
						case 19: gb.pokeByte(0xFF22,value); break;
						case 20: gb.pokeByte(0xFF23,value); break;
					}
				}
				catch (Exception e) {}
			}
		};
	}
	
	private static Variable[] createSystemVariables(GameBoy gb)
	{
		final GameBoy.State state = gb.getState();
		
		boolean isColor = gb instanceof GameBoyColor;
		
		// Slot 0 holds the input group. On Color there are 1+12+2 = 15 slots; otherwise there are
		// 1+12-3 = 10 slots, which leaves out SVBK, KEY1 and VBK.
		Variable[] variables = new Variable[1 + (isColor ? SYSTEM_VARIABLE_NAMES.length+2 : SYSTEM_VARIABLE_NAMES.length-NUM_GAME_BOY_COLOR_VARIABLES)];
		
		variables[0] = createInputVariable(gb);
		
		// On Color this loop asks for indices 12 and 13, gets null back, and those two slots are
		// then replaced by the Double Speed and DMG Mode entries.
		for (int i = 1; i < variables.length; i++)
		{
			variables[i] = createSystemVariable(gb,i-1);
		}
		
		if (isColor)
		{
			variables[variables.length-2] = new AbstractVariable("Double Speed") {
				// Also reads bit 0 of the HRAM byte at offset 0x4D, the low address used for KEY1
				// in SYSTEM_VARIABLE_ADDRESS.
				@Override public String getValue() { return (state.isDoubleSpeed() ? "Enabled" : "Disabled") +((state.getHRam()[0x4D] & 0x01) != 0 ? " (Preparing Switch)" : ""); } 
			};
			variables[variables.length-1] = new AbstractVariable("DMG Mode") {
				@Override public String getValue() { return toEnabledString(state.isDmgMode()); } 
			};
		}
		
		return variables;
	}
	
	private static Variable createInputVariable(GameBoy gb)
	{
		Variable[] variables = new Variable[BUTTON_NAMES.length];
		
		for (int i = 0; i < variables.length; i++)
		{
			final int button = i;
			variables[i] = new AbstractVariable(BUTTON_NAMES[i],"Boolean") {
				@Override public String getValue() { return Boolean.toString(gb.isButtonDown(button)); }
				
				@Override public boolean isEditable() { return true; }
				
				// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
				// text sets the override to false.
				@Override public void setValue(String text) { gb.setButtonDownOverride(button, Boolean.parseBoolean(text)); }
			};
		}
		
		return new AbstractVariable("Input") {
			@Override public String getValue() { return null; }
			
			// Sub-Variables -----
			
			@Override public Variable[] getVariables() { return variables; }
		};
	}
	
	private static Variable createSystemVariable(final GameBoy gb, final int index)
	{
		// Indices past the address table yield null for the caller to fill.
		if (index >= SYSTEM_VARIABLE_ADDRESS.length)
		{
			return null;
		}
		
		// Reads use the memory array at the low-byte index, while pokes go to 0xFF00|address.
		final int[] memory = gb.getMemory();
		final int address = SYSTEM_VARIABLE_ADDRESS[index];
		
		final Variable[] subVariables;
		
		switch (index)
		{
			case 0: case 1:
				// IE and IF each get one entry per interrupt bit.
				subVariables = createInterruptVariables(gb,index);
				break;
			
			default:
				subVariables = Variable.NO_VARIABLES;
		}
		
		// Label example: "IF   ($FF0F)".
		return new AbstractVariable(String.format("%s ($%04X)",SYSTEM_VARIABLE_NAMES[index],0xFF00|address)) {
			@Override public String getValue() { return String.format("$%02X",memory[address]); }
			
			// Allow editing the register by poking to the respective I/O address.

			@Override public boolean isEditable() { return true; }
			
			@Override public void setValue(String text)
			{
				try
				{
					int value = Integer.parseInt(text.replace("$",""),16);
					gb.pokeByte(0xFF00|address,value);
				}
				catch (Exception e) {}
			}
			
			// Sub-Variables -----
			
			@Override public Variable[] getVariables() { return subVariables; }
		};
	}
	
	private static Variable[] createInterruptVariables(GameBoy gb, final int index)
	{
		final String[] names = {"V-Blank Interrupt", "LCD STAT Interrupt", "Timer Interrupt", "Serial Interrupt", "Joypad Interrupt"};
		final Variable[] variables = new Variable[names.length];
		
		// IE bits read as enabled and IF bits as requested; the bit names are shared.
		final String meaning = index == 0 ? " (Enabled)" : " (Requested)";
		
		final int[] memory = gb.getMemory();
		final int address = SYSTEM_VARIABLE_ADDRESS[index];
		
		for (int i = 0; i < names.length; i++)
		{
			final int bitIndex = i; 
			variables[i] = new AbstractVariable(names[i]) {
				@Override public String getValue() {
					// Example: IF=$05 shows V-Blank and Timer as "1 (Requested)" and the other
					// bits as "0".
					int bit = (memory[address] >> bitIndex) & 0x01;
					return bit+(bit != 0 ? meaning : "");
				}
			};
		}
		
		return variables;
	}
}
