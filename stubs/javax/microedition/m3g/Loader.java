/*
 * Stand-in for javax.microedition.m3g.Loader (JSR 184), which no registry serves and MicroEmulator
 * lacks. The game's .m3g art is missing, so it reads blank placeholder scenes instead of JSR 184's
 * binary format: text, one object a line, '#' starting a comment:
 *
 *     <user id> <class> <parent's user id, or - for a root> [<submeshes> <vertices>]
 *
 * class is World, Group, Node (read as a Group), Light, Camera, Mesh or Appearance. The last two
 * numbers are a Mesh's: each submesh gets an Appearance with a PolygonMode, and a vertex buffer of
 * that many positions. An Appearance line under a Mesh names that mesh's next appearance. The
 * scenes hold no geometry and no texture.
 */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Loader {

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("not found: " + name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n; (n = in.read(chunk)) > 0; ) {
            bytes.write(chunk, 0, n);
        }
        in.close();
        return load(bytes.toByteArray(), 0);
    }

    public static Object3D[] load(byte[] data, int offset) throws IOException {
        Vector roots = new Vector();
        Hashtable byId = new Hashtable();
        Hashtable named = new Hashtable();
        StringTokenizer lines = new StringTokenizer(new String(data, offset, data.length - offset, "UTF-8"), "\r\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken().trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            StringTokenizer words = new StringTokenizer(line);
            try {
                Integer id = Integer.valueOf(words.nextToken());
                String kind = words.nextToken();
                String parentName = words.nextToken();
                Object3D parent = parentName.equals("-") ? null : (Object3D) byId.get(Integer.valueOf(parentName));
                if (!parentName.equals("-") && parent == null) {
                    throw new IOException("unknown parent " + parentName + ": " + line);
                }
                Object3D object;
                if (kind.equals("Appearance") && parent instanceof Mesh) {
                    Mesh mesh = (Mesh) parent;
                    Integer count = (Integer) named.get(mesh);
                    int slot = count == null ? 0 : count.intValue();
                    object = mesh.getAppearance(slot);
                    named.put(mesh, new Integer(slot + 1));
                } else {
                    object = create(kind, words);
                    if (parent instanceof Group && object instanceof Node) {
                        ((Group) parent).addChild((Node) object);
                    } else if (parent != null) {
                        throw new IOException("cannot place " + kind + " under " + parentName + ": " + line);
                    } else {
                        roots.addElement(object);
                    }
                }
                object.setUserID(id.intValue());
                byId.put(id, object);
            } catch (RuntimeException e) {
                throw new IOException("not a placeholder scene line: " + line);
            }
        }
        if (roots.isEmpty()) {
            throw new IOException("no objects");
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    private static Object3D create(String kind, StringTokenizer words) throws IOException {
        if (kind.equals("World")) {
            return new World();
        } else if (kind.equals("Group") || kind.equals("Node")) {
            return new Group();
        } else if (kind.equals("Light")) {
            return new Light();
        } else if (kind.equals("Camera")) {
            return new Camera();
        } else if (kind.equals("Appearance")) {
            return appearance();
        } else if (kind.equals("Mesh")) {
            int submeshes = Integer.parseInt(words.nextToken());
            int vertices = Integer.parseInt(words.nextToken());
            VertexBuffer buffer = new VertexBuffer();
            buffer.setPositions(new VertexArray(vertices, 3, 2), 1.0f, null);
            Appearance[] appearances = new Appearance[submeshes];
            for (int i = 0; i < submeshes; i++) {
                appearances[i] = appearance();
            }
            return new Mesh(buffer, appearances);
        }
        throw new IOException("unknown class " + kind);
    }

    private static Appearance appearance() {
        Appearance appearance = new Appearance();
        appearance.setPolygonMode(new PolygonMode());
        return appearance;
    }
}
