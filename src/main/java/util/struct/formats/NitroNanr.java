/*
 * Builds animation banks from a KNBA block. open() loads the file through Nitro, adds each bank,
 * records the label count and reads the UEXT data. readAnimBank reads the block header and adds
 * model rows. It then walks one 16-byte record per bank and that bank's 8-byte frame records. Each
 * frame gets a cell id and a duration in milliseconds.
 */
package util.struct.formats;

import java.util.ArrayList;

import util.Common;
import util.struct.DAnim;
import util.struct.DFormat;
import util.struct.DPath;
import util.struct.graphics.CAnim;
import util.struct.graphics.CAnimBank;

public class NitroNanr extends DAnim {

	public NitroNanr(DPath path) {
		super(path);
	}

	public void open() {
		Nitro blocks = new Nitro(getPath());
		for (CAnimBank bank : readAnimBank(blocks, this)) {
			add(bank);
		}
		getModel().addRow("Labels", blocks.getLabels().size(), false);
		blocks.readUEXT(this);
	}

	/**
	 * Banks are named from labels by index; banks past the end of the label list keep whatever
	 * name CAnimBank starts with.
	 */
	public static ArrayList<CAnimBank> readAnimBank(Nitro blocks, DFormat format) {
		byte[] data = blocks.getBlockData("KNBA");
		ArrayList<String> labels = blocks.getLabels();

		Common.getString(data, 0x0, 4);
		Common.getInt(data, 0x4, 4);
		int bankCount = Common.getInt(data, 0x8, 2);
		int frameTotal = Common.getInt(data, 0xA, 2);
		int constant = Common.getInt(data, 0xC, 4);
		int headerOffset = Common.getInt(data, 0x10, 4);
		int dataOffset = Common.getInt(data, 0x14, 4);
		int padding = Common.getInt(data, 0x18, 4);
		int padding2 = Common.getInt(data, 0x1C, 4);

		Common.msg("# Banks: " + bankCount);
		Common.msg("# Frames: " + frameTotal);
		Common.msg("Constant: 0x" + Common.getHex(constant, 1));
		Common.msg("Header Offset: " + Common.getHex(headerOffset, 2));
		Common.msg("Data Offset: " + Common.getHex(dataOffset, 2));
		Common.msg("Padding: " + padding);
		Common.line();

		format.getModel().addRow("Banks", bankCount, false);
		format.getModel().addRow("Frames", frameTotal, false);
		format.getModel().addRow("Constant", constant, false);
		format.getModel().addRow("Padding ??", padding, false);
		format.getModel().addRow("Padding ??", padding2, false);

		ArrayList<CAnimBank> banks = new ArrayList<CAnimBank>();
		for (int i = 0; i < bankCount; i++) {
			// Bank records start at 0x20 and are 0x10 bytes each, so bank 2 sits at 0x40.
			int jump = 0x20 + i * 0x10;

			int frameCount = Common.getInt(data, jump, 0x4);
			int bankType = Common.getInt(data, jump + 0x4, 0x2);
			int unknown2 = Common.getInt(data, jump + 0x6, 0x2);
			int unknown3 = Common.getInt(data, jump + 0x8, 0x4);
			int frameOffset = Common.getInt(data, jump + 0xC, 0x4);

			CAnimBank bank = new CAnimBank();
			if (i < labels.size()) {
				bank.setName(labels.get(i));
			}

			// The width only sets how many bytes of frame data are logged: types 0, 1 and 2 show
			// 4, 16 and 8 bytes, and any other type shows none.
			int bankWidth = 0;
			switch (bankType) {
				case 0:
					bankWidth = 0x4;
					break;
				case 1:
					bankWidth = 0x10;
					break;
				case 2:
					bankWidth = 0x8;
					break;
			}

			Common.msg("Bank #" + Common.padNum(i, 2)
					+ " | Frames: " + Common.padLeft(frameCount, 2)
					+ " | Type: " + bankType
					+ " | Unknown2: " + unknown2
					+ " | Unknown3: " + unknown3
					+ " | Frame Offset: " + Common.getHex(frameOffset, 2)
					+ " | Name: " + bank.getName());

			for (int j = 0; j < frameCount; j++) {
				// Header offsets count from byte 8 of data. For example, headerOffset 0x18,
				// frameOffset 0x10 and j = 1 give 0x38.
				jump = 0x8 + headerOffset + frameOffset + j * 0x8;
				int subOffset = Common.getInt(data, jump, 0x4);
				int frameWidth = Common.getInt(data, jump + 0x4, 0x2);
				int constant2 = Common.getInt(data, jump + 0x6, 0x2);

				// subOffset points into the data area, whose first two bytes hold the cell id.
				int dataJump = 0x8 + dataOffset + subOffset;
				int cellOffset = Common.getInt(data, dataJump, 0x2);

				Common.msg("  Frame #" + Common.padNum(j, 2)
						+ " | Offset: " + Common.getHex(jump, 2)
						+ " | Length: " + frameWidth
						+ " | Constant: 0x" + Common.getHex(constant2, 2)
						+ " | Cell Id: " + cellOffset
						+ " | Data: " + Common.getHex(data, dataJump, bankWidth));

				CAnim frame = new CAnim();
				frame.setCellOffset(cellOffset);
				// Frame lengths are in 1/60-second ticks; 4 ticks become 66.67 ms, which rounds to
				// 67.
				frame.setLength((int) Math.round((double) frameWidth / 60.0 * 1000.0));

				// Type 1 banks carry a 1.3.12 fixed-point value after the cell id, which is read
				// here but not stored in the frame.
				if (bankType == 1) {
					Common.getFixed(data, dataJump + 2, "1.3.12");
				}
				bank.add(frame);
			}
			Common.line();
			banks.add(bank);
		}
		return banks;
	}
}
