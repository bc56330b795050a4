package util.struct.formats;

import java.util.ArrayList;

import util.Common;
import util.struct.DModel;
import util.struct.DPath;
import util.struct.models.CModel;

/**
 * NSBMD format used by Nitro3D.
 */
public class Nitro3DNsbmd extends DModel {
	public Nitro3DNsbmd(DPath path) {
		super(path);
	}

	@Override
	public void open() {
		Nitro3D blocks = new Nitro3D(getPath());
		// MDL0 is read before TEX0, which a model may lack. Both use block bytes that include
		// their 8-byte section headers.
		readMDL0(blocks.getBlockData("MDL0"));
		byte[] tex0 = blocks.getBlockData("TEX0");
		if (tex0 != null) Nitro3DNsbtx.readTEX0(this, tex0);
	}

	public void readMDL0(byte[] data) {
		// The object list starts at 0x08, right after the MDL0 section header.
		ArrayList<Nitro3D.ObjectInfo> modelInfo = Nitro3D.getInfo(data, 0x08);
		for(int i = 0; i < modelInfo.size(); i++) {
			Nitro3D.ObjectInfo m = modelInfo.get(i);
			// Each entry's info data holds the model's offset, relative to the start of the MDL0
			// block.
			int offset = Common.getInt(m.getData());
			int unknown = Common.getInt(data, offset, 4);
			int boneOffset = Common.getInt(data, offset + 0x04, 4);
			int matOffset = Common.getInt(data, offset + 0x08, 4);
			int polyStart = Common.getInt(data, offset + 0x0C, 4);
			int polyEnd = Common.getInt(data, offset + 0x10, 4);
			int unknown2 = Common.getInt(data, offset + 0x14, 1);
			int unknown3 = Common.getInt(data, offset + 0x15, 1);
			int unknown4 = Common.getInt(data, offset + 0x16, 1);
			int objCount = Common.getInt(data, offset + 0x17, 1);
			int matCount = Common.getInt(data, offset + 0x18, 1);
			int polyCount = Common.getInt(data, offset + 0x19, 1);
			int unknown5 = Common.getInt(data, offset + 0x1A, 2);
			int unknown6 = Common.getInt(data, offset + 0x1C, 4);
			int unknown7 = Common.getInt(data, offset + 0x20, 4);
			int unknown8 = Common.getInt(data, 0x24, 2);
			int unknown9 = Common.getInt(data, 0x26, 2);
			int unknown10 = Common.getInt(data, 0x28, 2);
			int unknown11 = Common.getInt(data, 0x2A, 2);

			// MDL0 section info.
			// 0x00 = unknown (4 bytes)
			// 0x04 = bone offset (4)
			// 0x08 = material offset (4)
			// 0x0C = polygon offset (4)
			// 0x10 = polygon end (4)
			// 0x14 = unknown (1)
			// 0x15 = unknown (1)
			// 0x16 = unknown (1)
			// 0x17 = # objects (1)
			// 0x18 = # materials (1)
			// 0x19 = # polygons (1)
			// 0x1A = unknown (2)
			// 0x1C = unknown (4)
			// 0x20 = unknown (4)
			// 0x24 = unknown (2)
			// 0x26 = unknown (2)
			// 0x28 = unknown (2)
			// 0x2A = unknown (2)

			CModel model = new CModel();
			model.setName(m.getName());
			Common.msg("-> #" + Common.padNum(i, 2) + " | Offset: " + Common.getHex(offset, 4) + " | Name: " + m.getName());
			Common.msg(" -> Bone Offset: " + Common.getHex(boneOffset, 2));
			Common.msg(" -> Material Offset: " + Common.getHex(matOffset, 2));
			// The polygon area size is polyEnd - polyStart, e.g. 0x200 - 0x80 = 0x180.
			Common.msg(" -> Polygon Offset: " + Common.getHex(polyStart, 2) + " | Size: " + Common.getHex(polyEnd - polyStart, 2));
			Common.msg(" -> Unknown: " + unknown2 + " | " + unknown3 + " | " + unknown4);
			Common.msg(" -> # Objects: " + Common.padNum(objCount, 3) + " | # Materials: " + Common.padNum(matCount, 3) + " | # Polygons: " + Common.padNum(polyCount, 3));

			// One CModel is added per list entry. Only its name is set here.
			add(model);
		}
	}
}
