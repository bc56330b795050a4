/*
 * Builds Nitro3D texture and model files and an Autodesk 3DS file byte by byte, opens them in a
 * shared folder and checks the frames, formats and pixels that result. tex0 and mdl0 compute each
 * internal offset from the lengths of the parts placed before it. nitro3d wraps their sections in
 * a header and offset table, and dictionary supplies the named entry lists that both builders use.
 * The model-view checks take Robot screen captures, so they need a real display with the view
 * visible.
 */
package ctool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JComboBox;

import org.junit.Test;

import ctool.TestFiles.Bytes;
import util.CAction;
import util.CProperty;
import util.gui.frames.CFrame;
import util.gui.frames.CImageFrame;
import util.gui.frames.CModelFrame;
import util.gui.frames.FModelRender;
import util.gui.panels.CComboBoxModel;
import util.struct.DFormat;
import util.struct.DImage;
import util.struct.DModel;
import util.struct.DPalette;
import util.struct.models.CModelMesh;
import util.struct.models.CModelPolygon;

public class ModelTest {

	/** Kept for the whole run: open files and the asset cache may still point into it. */
	private final File dir = TestApp.folder();

	/**
	 * The single TEX0 palette holds these 32 colours, so palette index k maps to colors[k] and
	 * argb(k).
	 */
	private final int[] colors = TestFiles.colors(32);

	private CFrame open(String name, byte[] data) throws Exception {
		return TestApp.open(dir, name, data);
	}

	/** A Nitro3D dictionary of named entries of one size. */
	private static byte[] dictionary(int entrySize, byte[][] entries, String... names) {
		// A zero byte and the count come first. The pair 8, 0xC + 4 * n equals the offsets of the
		// word at byte 8 and of the entry-size pair that follows the 4n zero bytes. That pair
		// holds the entry size and the block length 4 + entrySize * n, and the entries and 16-byte
		// zero-padded names follow. The total length depends only on n and entrySize, and names
		// may be at most 16 characters.
		int n = names.length;
		Bytes dict = TestFiles.bytes().u8(0, n).u16(0).u16(8, 0xC + 4 * n).u32(0x17F).zeros(4 * n).u16(entrySize, 4 + entrySize * n);
		for (byte[] entry : entries) dict.add(entry);
		for (String name : names) dict.ascii(name).zeros(16 - name.length());
		return dict.get();
	}

	/** A Nitro3D file: header, section offsets, sections. */
	private static byte[] nitro3d(String magic, byte[]... sections) {
		Bytes body = TestFiles.bytes();
		// Sections start after the 16-byte header and one 4-byte offset per section, so with two
		// sections the first starts at 0x18.
		int offset = 0x10 + 4 * sections.length;
		Bytes offsets = TestFiles.bytes();
		for (byte[] section : sections) {
			offsets.u32(offset + body.size());
			body.add(section);
		}
		// After the magic and four fixed bytes come the total file length (offset plus all
		// sections), the header length 0x10 and the section count.
		return TestFiles.bytes().ascii(magic).u8(0xFF, 0xFE, 0x01, 0x00).u32(offset + body.size()).u16(0x10, sections.length)
				.add(offsets.get()).add(body.get()).get();
	}

	/** TEX0 with 8x8 textures {format, data} and one palette of the colours. */
	private byte[] tex0(int[][] textures) {
		Bytes data = TestFiles.bytes();
		Bytes packed = TestFiles.bytes();
		Bytes index = TestFiles.bytes();
		byte[][] entries = new byte[textures.length][];
		String[] names = new String[textures.length];
		for (int t = 0; t < textures.length; t++) {
			int format = textures[t][0];
			// Format 5 texels go to the separate packed block and add four index half-words each,
			// and all other formats share the data block.
			Bytes target = format == 5 ? packed : data;
			// The start is read before this texture's bytes are appended and is stored in 8-byte
			// units, so each texture's data must be a multiple of 8 bytes long. The format sits at
			// bit 10 of the second half-word.
			entries[t] = TestFiles.bytes().u16(target.size() >> 3, format << 10).u32(0).get();
			names[t] = "tex" + t;
			for (int i = 1; i < textures[t].length; i++) target.u8(textures[t][i]);
			if (format == 5) for (int i = 0; i < 4; i++) index.u16(FOUR_BY_FOUR_INFO[i]);
		}
		byte[] textureDictionary = dictionary(8, entries, names);
		// A single palette entry at offset zero serves every texture.
		byte[] paletteDictionary = dictionary(4, new byte[][] {TestFiles.bytes().u16(0, 0).get()}, "pal");
		Bytes palette = TestFiles.bytes();
		for (int color : colors) palette.u16(TestFiles.bgr555(color));
		// 0x3C is 8 more than the 0x34-byte header built below. Each block's offset is the
		// previous offset plus that block's length, in the same order as the add calls at the end.
		int textureInfo = 0x3C;
		int paletteInfo = textureInfo + textureDictionary.length;
		int textureData = paletteInfo + paletteDictionary.length;
		int packedData = textureData + data.size();
		int indexData = packedData + packed.size();
		int paletteData = indexData + index.size();
		Bytes header = TestFiles.bytes().u32(0).u16(data.size() >> 3, textureInfo).u32(0, textureData, 0).u16(packed.size() >> 3, 0)
				.u32(0, packedData, indexData, 0, palette.size() >> 3, paletteInfo, paletteData);
		return TestFiles.section("TEX0", header.add(textureDictionary).add(paletteDictionary).add(data.get()).add(packed.get())
				.add(index.get()).add(palette.get()).get());
	}

	/** Block modes 0 to 3; the last block starts at colour 8. */
	private static final int[] FOUR_BY_FOUR_INFO = {0, 1 << 14, 2 << 14, 3 << 14 | 4};

	private static int[] texture(int format, int[] bytes) {
		int[] texture = new int[bytes.length + 1];
		texture[0] = format;
		System.arraycopy(bytes, 0, texture, 1, bytes.length);
		return texture;
	}

	/** Packs 64 values of the given bits each, lowest first. */
	private static int[] pack(int bits, java.util.function.IntUnaryOperator value) {
		// Byte i * bits / 8 receives value i shifted left by i * bits % 8, so with 4 bits value 3
		// lands in byte 1 at bit 4. Values are not masked and must fit in bits.
		int[] bytes = new int[64 * bits / 8];
		for (int i = 0; i < 64; i++) bytes[i * bits / 8] |= value.applyAsInt(i) << (i * bits % 8);
		return bytes;
	}

	private int argb(int index) {
		return 0xFF000000 | colors[index];
	}

	/**
	 * Per-channel weighted average with integer division, always opaque: mix(a, 5, b, 3) gives (5a
	 * + 3b) / 8.
	 */
	private static int mix(int a, int wa, int b, int wb) {
		Color ca = new Color(a, true), cb = new Color(b, true);
		return new Color((ca.getRed() * wa + cb.getRed() * wb) / (wa + wb), (ca.getGreen() * wa + cb.getGreen() * wb) / (wa + wb),
				(ca.getBlue() * wa + cb.getBlue() * wb) / (wa + wb), 255).getRGB();
	}

	@Test
	public void texturesDrawEveryDecodedFormatWithTheirPalette() throws Exception {
		int[] texels = new int[16];
		// each 4x4 block: texels 0, 1, 2, 3 in turn
		for (int block = 0; block < 4; block++) texels[block * 4] = 0xE4E4E4E4 & 0xFF;
		// 0xE4 is binary 11 10 01 00, and read two bits at a time from the lowest, every row of
		// every 4x4 block holds texels 0, 1, 2, 3. Sixteen bytes make four blocks of four rows.
		int[] words = new int[16];
		for (int i = 0; i < 16; i++) words[i] = 0xE4;
		// 16-bit direct: texel t is colour t in BGR555, with bit 15 set on even texels
		int[] direct = new int[128];
		// Byte i belongs to texel i / 2. Even i takes the low byte and odd i the high byte, so
		// byte 1 is the high byte of texel 0, which has bit 15 set.
		for (int i = 0; i < 128; i++) direct[i] = ((1 - i / 2 % 2) << 15 | TestFiles.bgr555(colors[i / 2 % 32])) >> i % 2 * 8 & 0xFF;
		// Formats 1 and 6 pack an index and an alpha into one byte. Format 1 keeps the index in
		// the low 5 bits, and format 6 keeps it in the low 3 with alpha in the top 5.
		int[][] textures = {
				texture(1, pack(8, i -> i % 32 | (i % 8) << 5)),
				texture(2, pack(2, i -> i % 4)),
				texture(3, pack(4, i -> i % 16)),
				texture(4, pack(8, i -> i % 32)),
				texture(5, words),
				texture(6, pack(8, i -> i % 8 | (i % 32) << 3)),
				texture(7, direct)};
		CFrame frame = open("tex.nsbtx", nitro3d("BTX0", tex0(textures)));
		assertTrue(frame instanceof CImageFrame);
		// Element 0 of the texture format's internal list is the palette read from the TEX0 data,
		// and Loader lists it like any opened palette.
		DPalette own = (DPalette) frame.getFormat().getInternal().get(0);
		assertTrue(Loader.getFormats(DFormat.PALETTE).contains(own));
		// the texture's own palette, chosen in the Assets table
		TestApp.edt(() -> CProperty.SELECTED_PALETTE.setValue(new CComboBoxModel(Loader.getFormats(DFormat.PALETTE).toArray(), own)));

		int[][] expected = new int[7][64];
		for (int i = 0; i < 64; i++) {
			expected[0][i] = argb(i % 32);
			expected[1][i] = argb(i % 4);
			expected[2][i] = argb(i % 16);
			expected[3][i] = argb(i % 32);
			expected[5][i] = argb(i % 8);
			expected[6][i] = argb(i % 32);
		}
		// 4x4: blocks in reading order, texels 0-3 along each block row
		int[][] block = {
				{argb(0), argb(1), argb(2), 0xFF000000},
				{argb(0), argb(1), mix(argb(0), 1, argb(1), 1), 0xFF000000},
				{argb(0), argb(1), argb(2), argb(3)},
				{argb(8), argb(9), mix(argb(8), 5, argb(9), 3), mix(argb(8), 3, argb(9), 5)}};
		// Pixel i is at x = i % 8, y = i / 8. i / 32 picks the top or bottom pair of blocks, (i %
		// 8) / 4 picks the left or right block, and i % 4 is the texel. For example, pixel 13 (x
		// 5, y 1) is block 1, texel 1, which is argb(1).
		for (int i = 0; i < 64; i++) expected[4][i] = block[(i / 32) * 2 + (i % 8) / 4][i % 4];

		// The second toolbar combo lists the file's textures in dictionary order.
		JComboBox<?> images = TestApp.all(frame.getToolBar(), JComboBox.class).get(1);
		assertEquals(7, images.getItemCount());
		for (int t = 0; t < 7; t++) {
			int index = t;
			TestApp.edt(() -> images.setSelectedIndex(index));
			BufferedImage image = TestApp.image(frame);
			for (int i = 0; i < 64; i++) assertEquals("texture " + t + " pixel " + i, expected[t][i], image.getRGB(i % 8, i / 8));
		}

		// transparency: direct texels without bit 15, and A5I3 pixel 9 with alpha 9 of 31
		TestApp.edt(() -> CAction.doAction(CAction.TOGGLE_ALPHA));
		// Texture 7 is still selected from the loop. Pixel 0 is an even texel with bit 15 set and
		// stays opaque, while pixel 1 has bit 15 clear and becomes fully transparent.
		assertEquals(argb(0), TestApp.image(frame).getRGB(0, 0));
		assertEquals(0, TestApp.image(frame).getRGB(1, 0) >>> 24);
		TestApp.edt(() -> images.setSelectedIndex(5));
		// Index 5 holds format 6, and pixel (1, 1) is i = 9, with alpha field 9 and index 9 % 8 =
		// 1. Alpha 9 of 31 comes back as 9 * 8 = 72.
		assertEquals(9 * 8, TestApp.image(frame).getRGB(1, 1) >>> 24);
		// Toggling a second time returns the alpha setting to how the test found it.
		TestApp.edt(() -> CAction.doAction(CAction.TOGGLE_ALPHA));
	}

	/** MDL0 with models of these names. */
	private static byte[] mdl0(String... names) {
		byte[][] entries = new byte[names.length][];
		// Placeholder entries of the right size give the real dictionary's length, because that
		// length depends only on the name count and entry size.
		int dictionarySize = dictionary(4, new byte[names.length][4], names).length;
		// Model offsets count from 8 bytes before the dictionary, the same base as tex0's offsets,
		// and step 0x2C per model.
		for (int i = 0; i < names.length; i++) entries[i] = TestFiles.bytes().u32(8 + dictionarySize + 0x2C * i).get();
		Bytes models = TestFiles.bytes();
		// Each model is 0x2C bytes: zeros, then the value 1 at bytes 0x17 to 0x19, then zeros.
		for (int i = 0; i < names.length; i++) models.zeros(0x17).u8(1, 1, 1).zeros(0x2C - 0x1A);
		return TestFiles.section("MDL0", TestFiles.bytes().add(dictionary(4, entries, names)).add(models.get()).get());
	}

	@Test
	public void modelsOpenWithOrWithoutTexturesAndTheModelComboSwitches() throws Exception {
		CFrame bare = open("bare.nsbmd", nitro3d("BMD0", mdl0("only")));
		assertTrue(bare instanceof CModelFrame);
		assertEquals(1, ((DModel) bare.getFormat()).getItemCount());

		// With a TEX0 section present, its palette and image become the model's internal formats,
		// with the palette first.
		CFrame frame = open("textured.nsbmd", nitro3d("BMD0", mdl0("first", "second"), tex0(new int[][] {texture(3, pack(4, i -> i % 16))})));
		assertTrue(frame instanceof CModelFrame);
		DModel model = (DModel) frame.getFormat();
		assertEquals(2, model.getInternal().size());
		assertTrue(model.getInternal().get(0) instanceof DPalette);
		assertTrue(model.getInternal().get(1) instanceof DImage);
		assertTrue(Loader.getFormats().containsAll(model.getInternal()));

		JComboBox<?> models = TestApp.find(frame.getToolBar(), JComboBox.class);
		assertEquals("0: first", models.getItemAt(0).toString());
		assertEquals("1: second", models.getItemAt(1).toString());
		TestApp.edt(() -> models.setSelectedIndex(1));
		assertEquals(1, model.getSelectedIndex());
	}

	@Test
	public void autodeskModelsAreNamedPolygons() throws Exception {
		// Each chunk is a 16-bit id and a 32-bit length that counts its own 6-byte header. Three
		// vertices of three floats each take 36 bytes.
		Bytes vertices = TestFiles.bytes().u16(0x4110).u32(6 + 2 + 36).u16(3).f32(0, 0, 0, 1, 0, 0, 0, 1, 0);
		// One face takes 8 bytes: three vertex indices and a trailing word.
		Bytes faces = TestFiles.bytes().u16(0x4120).u32(6 + 2 + 8).u16(1).u16(0, 1, 2, 0);
		Bytes mesh = TestFiles.bytes().u16(0x4100).u32(6 + vertices.size() + faces.size()).add(vertices.get()).add(faces.get());
		// The zero-terminated name takes 4 bytes and becomes the polygon's name.
		Bytes object = TestFiles.bytes().u16(0x4000).u32(6 + 4 + mesh.size()).ascii("box").u8(0).add(mesh.get());
		Bytes editor = TestFiles.bytes().u16(0x3D3D).u32(6 + object.size()).add(object.get());
		// Chunks nest from the whole file down to the vertex and face lists, and each length
		// covers all of that chunk's children.
		byte[] file = TestFiles.bytes().u16(0x4D4D).u32(6 + editor.size()).add(editor.get()).get();
		CFrame frame = open("box.3ds", file);
		assertTrue(frame instanceof CModelFrame);
		DModel model = (DModel) frame.getFormat();
		assertEquals(1, model.getItemCount());
		CModelPolygon polygon = (CModelPolygon) model.get(0).get(0);
		assertEquals("box", polygon.getName());
		assertEquals(CModelMesh.TRIANGLE, polygon.getType());
	}

	@Test
	public void theModelViewDrawsAndTurnsScalesAndMovesWhenDragged() throws Exception {
		CFrame frame = open("view.nsbmd", nitro3d("BMD0", mdl0("view")));
		FModelRender view = TestApp.find(frame, FModelRender.class);
		BufferedImage still = capture(view);
		int drawn = 0;
		for (int y = 0; y < still.getHeight(); y++)
			for (int x = 0; x < still.getWidth(); x++)
				if (still.getRGB(x, y) != new Color(60, 60, 60).getRGB()) drawn++;
		// Pixels that differ from the RGB 60, 60, 60 background are counted as grid and axes, even
		// though the model has no polygons.
		assertTrue("grid and axes drawn: " + drawn, drawn > 500);
		// the axis gizmo's red X axis in the lower left corner
		boolean red = false;
		for (int y = still.getHeight() - 80; y < still.getHeight(); y++)
			for (int x = 0; x < 80; x++) {
				Color color = new Color(still.getRGB(x, y));
				red |= color.getRed() > 200 && color.getGreen() < 60 && color.getBlue() < 60;
			}
		assertTrue(red);

		BufferedImage before = still;
		// A drag with each button must change the capture taken after the previous drag.
		for (int button : new int[] {MouseEvent.BUTTON1, MouseEvent.BUTTON2, MouseEvent.BUTTON3}) {
			drag(view, button);
			BufferedImage after = capture(view);
			assertFalse("button " + button, TestApp.same(before, after));
			before = after;
		}
		// a fast 200 px leftward scale drag leaves a view that still scales back up
		drag(view, MouseEvent.BUTTON2, 1, -200);
		before = capture(view);
		// Ten 100 px steps must still change the view, so the scale left by the jump can grow
		// again.
		drag(view, MouseEvent.BUTTON2, 10, 100);
		assertFalse(TestApp.same(before, capture(view)));
	}

	private static void drag(FModelRender view, int button) throws Exception {
		drag(view, button, 5, 8);
	}

	/** Drags in steps of step px right and step / 2 px down. */
	private static void drag(FModelRender view, int button, int steps, int step) throws Exception {
		// A button other than 1 or 2 gets the button-3 mask. Release events carry no mask because
		// no button is still down.
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK
				: button == MouseEvent.BUTTON2 ? InputEvent.BUTTON2_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		Point start = new Point(view.getWidth() / 2, view.getHeight() / 2);
		TestApp.edt(() -> {
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, mask, start.x, start.y, 1, false, button));
			for (int i = 1; i <= steps; i++)
				view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, mask, start.x + step * i, start.y + step / 2 * i, 0, false, button));
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, start.x + step * steps, start.y + step / 2 * steps, 1, false, button));
		});
	}

	/**
	 * The view is repainted and given half a second before Robot reads its exact on-screen bounds,
	 * so it must be showing and unobscured.
	 */
	private static BufferedImage capture(FModelRender view) throws Exception {
		TestApp.edt(() -> view.repaint());
		Thread.sleep(500);
		Point origin = view.getLocationOnScreen();
		return new Robot().createScreenCapture(new Rectangle(origin.x, origin.y, view.getWidth(), view.getHeight()));
	}

}
