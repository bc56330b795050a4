package util.struct.formats;

import java.util.ArrayList;

import util.Common;
import util.struct.DModel;
import util.struct.DPath;
import util.struct.models.CModel;
import util.struct.models.CModelMesh;
import util.struct.models.CModelPolygon;

public class AutoDesk3DS extends DModel {
	private	CModel						model = new CModel();
	private	CModelPolygon				polygon;
	private	ArrayList<Common.Vertex>	vtxList;

	public AutoDesk3DS(DPath path) {
		super(path);
	}

	@Override
	public void open() {
		byte[] data = getPath().read();
		readSection(data, 0, data.length, 0);
		add(model);
	}

	/**
	 * Reads the sections within the specified offset/size range.
	 *
	 * @param data is the data to read from.
	 * @param offset is the offset to jump to.
	 * @param size is the size of the block.
	 * @param indent is the number of spaces to indent with.
	 */
	private void readSection(byte[] data, int offset, int size, int indent) {
		// End offset of this range, exclusive, used as the loop bound.
		int length = offset + size;
		int sectionSize;
		// Each chunk is a 2-byte id and a 4-byte size that counts the header too, so adding
		// sectionSize moves to the next sibling chunk.
		for(; offset < length; offset += sectionSize) {
			int magic = Common.getInt(data, offset, 2);
			sectionSize = Common.getInt(data, offset + 2, 4);
			// Skips the 6-byte chunk header. Cases that read fixed data add its length so
			// sub-chunks are read from after it.
			int jump = 6;
			String id = "";
			String msg = " | Offset: " + Common.getHex(offset, 2) + " | Size: " + sectionSize;
			boolean hasSub = true;
			switch(magic) {
				case 0x3D3D: id = "EDIT3DS"; break;
				case 0x4000: {
					id = "EDIT_OBJECT";
					String objName = Common.getString(data, offset + jump, 12);
					// The name is cut at its first NUL within the 12 bytes. jump then skips the
					// name plus its terminator, e.g. "box" adds 4.
					objName = objName.substring(0, objName.indexOf(Common.getString((byte) 0)));
					msg += " | Name: " + objName;
					jump += objName.length() + 1;
					// Each object chunk starts a new polygon. Later chunks are read while this one
					// is current.
					polygon = new CModelPolygon(CModelMesh.TRIANGLE);
					polygon.setName(objName);
					model.add(polygon);
				} break;
				case 0x4100: id = "OBJ_TRIMESH"; break;
				case 0x4110: {
					id = "TRI_VERTEXLIST";
					hasSub = false;
					int vertexCount = Common.getInt(data, offset + jump, 2);
					vtxList = getVertexList(data, offset + jump + 2, vertexCount);
					msg += " | Count: " + vertexCount;
					for(Common.Vertex vtx : vtxList) {
					}
				} break;
				case 0x4111: id = "TRI_VERTEXOPTIONS"; hasSub = false; break;
				case 0x4120: {
					id = "TRI_FACEDESC";
					int faceCount = Common.getInt(data, offset + jump, 2);
					msg += " | Count: " + faceCount;
					for(int i = 0; i < faceCount; i++) {
						// Each face entry is 8 bytes, and the first three 2-byte values are vertex
						// indices. For 10 faces, jump grows by 2 + 80 = 82 before any sub-chunks.
						int jump2 = offset + jump + 2 + i * 8;
						int p1 = Common.getInt(data, jump2 + 0, 2);
						int p2 = Common.getInt(data, jump2 + 2, 2);
						int p3 = Common.getInt(data, jump2 + 4, 2);
					}
					jump += 2 + faceCount * 8;
				} break;
				case 0x4140: {
					id = "TRI_MAPPINGCOORS";
					hasSub = false;
					int mapCount = Common.getInt(data, offset + jump, 2);
					msg += " | Count: " + mapCount;
				} break;
				case 0x4150: id = "TRI_SMOOTH"; hasSub = false; break;
				case 0x4160: {
					id = "TRI_LOCAL";
					hasSub = false;
					msg += " | Values(12): ";
					// Twelve 4-byte floats, 48 bytes in all, joined into the log line.
					for(int i = 0; i < 12; i++) {
						float value = Common.getFloat(data, offset + jump + i * 4, 4);
						msg = msg + value;
						if(i < 11) msg += ",";
					}
				} break;
				case 0xB000: id = "KEYF3DS"; break;
				case 0x4D4D: id = "MAIN3DS"; break;
				// Unknown ids are still logged but never descended into.
				default: hasSub = false; break;
			}
			if(id.length() > 0) id = id + "-";
			id = id + Common.getHex(magic, 2);
			Common.msg(Common.padLeft("", indent) + "-> " + id + msg);
			// The sub-chunk range starts after the header and any fixed data, and its size
			// excludes both.
			if(hasSub) readSection(data, offset + jump, sectionSize - jump, indent + 1);
		}
	}

	/**
	 * Parses a list of vertices.
	 *
	 * @param data is the data to read from.
	 * @param offset is the offset to jump to.
	 * @param count is the number of vertices in the list.
	 */
	private ArrayList<Common.Vertex> getVertexList(byte[] data, int offset, int count) {
		// Each vertex is 12 bytes, stored as three 4-byte floats: x, y, z.
		ArrayList<Common.Vertex> list = new ArrayList<Common.Vertex>();
		for(int i = 0; i < count; i++) {
			int jump = offset + i * 12;
			float x = Common.getFloat(data, jump, 4);
			float y = Common.getFloat(data, jump + 4, 4);
			float z = Common.getFloat(data, jump + 8, 4);
			list.add(new Common.Vertex(x, y, z));
		}
		return list;
	}
}
