package ctool;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: builds small files in the layouts the readers expect, little-endian.
 */
public class TestFiles {

	/** Appends little-endian fields. */
	public static class Bytes {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		public Bytes u8(int... values) {
			for (int value : values) out.write(value);
			return this;
		}

		public Bytes u16(int... values) {
			for (int value : values) u8(value & 0xFF, (value >> 8) & 0xFF);
			return this;
		}

		public Bytes u32(int... values) {
			for (int value : values) u16(value & 0xFFFF, (value >> 16) & 0xFFFF);
			return this;
		}

		public Bytes f32(float... values) {
			for (float value : values) u32(Float.floatToIntBits(value));
			return this;
		}

		public Bytes ascii(String text) {
			return add(text.getBytes(StandardCharsets.US_ASCII));
		}

		public Bytes add(byte[] data) {
			out.write(data, 0, data.length);
			return this;
		}

		public Bytes zeros(int count) {
			return add(new byte[count]);
		}

		public int size() {
			return out.size();
		}

		public byte[] get() {
			return out.toByteArray();
		}
	}

	public static Bytes bytes() {
		return new Bytes();
	}

	/** A Nitro 2D container: 16-byte header, then the sections back to back. */
	public static byte[] nitro(String magic, byte[]... sections) {
		Bytes body = bytes();
		for (byte[] section : sections) body.add(section);
		return bytes().ascii(magic).u8(0xFF, 0xFE, 0x00, 0x01).u32(16 + body.size()).u16(0x10, sections.length)
				.add(body.get()).get();
	}

	/** A section: magic and size including its 8-byte header. */
	public static byte[] section(String magic, byte[] payload) {
		return bytes().ascii(magic).u32(8 + payload.length).add(payload).get();
	}

	/** BGR555 of an RGB colour whose channels are multiples of 8. */
	public static int bgr555(int rgb) {
		return ((rgb >> 19) & 0x1F) | (((rgb >> 11) & 0x1F) << 5) | (((rgb >> 3) & 0x1F) << 10);
	}

	/** NCLR with the given RGB colours; depth 3 is 4-bit, 4 is 8-bit. */
	public static byte[] nclr(int depth, int... rgb) {
		return nclrBanks(depth, rgb);
	}

	/** NCLR with one TTLP section, so one bank, for each list of colours. */
	public static byte[] nclrBanks(int depth, int[]... banks) {
		byte[][] sections = new byte[banks.length][];
		for (int i = 0; i < banks.length; i++) {
			Bytes colors = bytes();
			for (int color : banks[i]) colors.u16(bgr555(color));
			sections[i] = section("TTLP", bytes().u16(depth, 0).u32(0, colors.size(), 0x10).add(colors.get()).get());
		}
		return nitro("RLCN", sections);
	}

	/** Sixteen distinct colours, channels multiples of 8. */
	public static int[] colors(int count) {
		int[] colors = new int[count];
		for (int i = 0; i < count; i++) colors[i] = ((i * 8) % 256) << 16 | ((255 - i * 8) & 0xF8) << 8 | ((i * 40) & 0xF8);
		return colors;
	}

	/** The colours as the palettes decode them: opaque. */
	public static int[] opaque(int[] rgb) {
		int[] argb = new int[rgb.length];
		for (int i = 0; i < rgb.length; i++) argb[i] = 0xFF000000 | rgb[i];
		return argb;
	}

	/** Tiled NCGR, one palette index a pixel, tile by tile; depth 3 is 4-bit, 4 is 8-bit. */
	public static byte[] ncgr(int depth, int widthTiles, int heightTiles, int... pixels) {
		return ncgr(depth, 0, widthTiles, heightTiles, pixels);
	}

	/** NCGR whose pixels are laid out tile by tile (tiled 0) or row by row (tiled 1). */
	public static byte[] ncgr(int depth, int tiled, int widthTiles, int heightTiles, int... pixels) {
		Bytes data = bytes();
		if (depth == 3) for (int i = 0; i < pixels.length; i += 2) data.u8(pixels[i] | pixels[i + 1] << 4);
		else data.u8(pixels);
		return nitro("RGCN", section("RAHC", bytes().u16(heightTiles, widthTiles).u32(depth).u16(0, 0).u8(tiled, 0).u16(0)
				.u32(data.size(), 0x18).add(data.get()).get()));
	}

	/** LZ10 with every byte a literal. */
	public static byte[] lz10(byte[] data) {
		Bytes out = bytes().u32(0x10 | data.length << 8);
		for (int i = 0; i < data.length; i += 8) {
			out.u8(0);
			for (int j = i; j < i + 8 && j < data.length; j++) out.u8(data[j]);
		}
		return out.get();
	}
}
