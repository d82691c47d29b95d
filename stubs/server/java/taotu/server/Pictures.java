package taotu.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Pictures: uploads (mall picture/upload, lottery op_upload; one multipart part "file") and picture/download.
 * An uploaded picture's bytes are kept in its row (Base64); a seed picture has a colour and is drawn as a PNG.
 */
public class Pictures {

	public static void register(Server s) {
		s.mall("picture/upload", req -> {
			String id = store(req);
			return Row.of("pictureId", id, "url", Server.pictureUrl(id));
		});
		s.one("op_upload", req -> Reply.env("msg", "上传成功", "dataObject", Server.pictureUrl(store(req))));
		s.mall("picture/download", req -> {
			Row p = Server.need("pictures", "id", req.p("id"), "图片不存在");
			if (!p.s("data").isEmpty()) {
				return Reply.bytes(p.s("type"), Base64.getDecoder().decode(p.s("data")));
			}
			return Reply.bytes("image/png", png(Integer.parseInt(p.s("color").replace("#", ""), 16)));
		});
	}

	/** keeps the part "file" of the request as a new picture; its id */
	static String store(Req req) {
		Req.Part f = req.file("file");
		if (f == null || f.bytes.length == 0) {
			throw new Fail("请选择要上传的图片");
		}
		String type = f.type;
		if (!type.startsWith("image/")) {
			String name = f.filename.toLowerCase();
			type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
		}
		String id = Server.nextId("pictures", "id");
		Server.add("pictures", Row.of("id", id, "name", f.filename, "type", type,
				"data", Base64.getEncoder().encodeToString(f.bytes), "createTime", Server.ms()));
		return id;
	}

	/** a 240×240 PNG of the colour with a lighter square in the middle */
	static byte[] png(int rgb) {
		int size = 240;
		int light = ((((rgb >> 16) & 255) + 255) / 2 << 16) | ((((rgb >> 8) & 255) + 255) / 2 << 8) | (((rgb & 255) + 255) / 2);
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < size; y++) {
				z.write(0);
				for (int x = 0; x < size; x++) {
					boolean inner = x > 60 && x < 180 && y > 60 && y < 180;
					int c = inner ? light : rgb;
					z.write((c >> 16) & 255);
					z.write((c >> 8) & 255);
					z.write(c & 255);
				}
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
				.put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
