/*
 * Builds and drives the M3G scenes for a game's 3D view. initScene creates a World with a camera
 * and fills it with either the main venue scene or a simpler back scene, then adds ten pin copies
 * and, for the main scene only, four ring copies. Piece, tile and board models are pulled out of
 * loaded .m3g data by user ID, restyled and retextured, then attached to the world under fixed
 * user IDs, so a repeat call replaces the old node. A separate overlay World holds six
 * camera-facing sprites placed on a circle, which updateSprites turns. Decoded Image2D objects go
 * into static Hashtables only while GameCanvas.fullScreenFlag is set, and releaseResources and
 * clearWorld drop references between scenes.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

public final class BoardScene
{
    /**
     * Per-model user-ID tables, all indexed by the pieceIndex given to setupPiece: the character
     * group to extract, a node whose rendering is turned off, and a node kept in markerNodes.
     */
    public static final int[] groupIds = {361, 367, 253, 266, 258, 320};
    public static final int[] hideNodeIds = {357, 363, 249, 262, 254, 316};
    public static final int[] markerNodeIds = {298, 300, 211, 222, 216, 266};
    /**
     * Frame ID for each piece and variant, read at 3 * pieceIndex + variant; for example piece 2,
     * variant 1 reads entry 7.
     */
    public static final int[] textureIds = {0,1,2, 3,4,5, 6,7,8, 9,10,11, 12,13,14, 15,16,17};
    protected GameCanvas canvas;
    Graphics3D renderer;
    World world;
    Group[] characterNodes;
    public Mesh boardMesh;
    public Mesh[] tiles;
    Mesh[] meshes;
    public Group effectGroup;
    public Group sceneRoot;
    public Camera camera;
    int viewportX;
    int viewportY;
    int viewportWidth;
    int viewportHeight;
    Texture2D[] textures;
    Node[] hideNodes;
    Node[] markerNodes;
    public Mesh[] pinNodes;
    public int zoom;
    /**
     * Eight texture-coordinate sets built by initTextures; selectBall cycles a tile's texture
     * coordinates through them.
     */
    VertexArray[] pieceUvFrames;
    /**
     * Set by the constructor, so current() returns the most recently constructed scene.
     */
    static BoardScene instance;
    public boolean loaded;
    int animStep;
    int bgIndex;
    /**
     * Class-wide guard, so initTextures does its work once whichever instance calls it.
     */
    static boolean initialized;
    /**
     * Shared by all instances and tiles: the next pieceUvFrames entry to apply, cycling 0 to 7.
     */
    private static int uvFrameIndex;
    private Sprite3D[] sprites;
    /**
     * Six per-sprite images plus slot 6 for the placeholder shown on locked entries; filled only
     * in full-screen mode.
     */
    private Image2D[] spriteImages;
    private World overlayWorld;
    private Camera overlayCamera;
    /**
     * Scratch storage for lookAt, reused on every call.
     */
    Transform transform;
    float[] matrix;
    float[] basisX;
    float[] basisY;
    float[] basisZ;
    float[] lastTranslation;
    /**
     * Image caches keyed by an Integer ID. They are filled only when GameCanvas.fullScreenFlag is
     * set, and nothing in this class removes entries, so cached images outlive scene rebuilds.
     */
    public static Hashtable sceneImageCache;
    /**
     * Positions for the tile mesh's eight vertices as x, y, z triples: two 22-wide quads, the
     * first spanning y -11 to 1 and the second y 0 to 11, so they overlap by one unit.
     */
    short[] quadVertices;
    public static Hashtable frontImageCache;
    public static Hashtable backImageCache;
    public static Hashtable bgImageCache;
    /**
     * Parallel tables indexed by the loadBackground index, 0 to 2; fileImageCache is keyed by
     * these path strings.
     */
    public static String[] backgroundPaths;
    public static String[] backgroundBackPaths;
    public static Hashtable fileImageCache;
    /**
     * Shared decoded shadow image, kept only in full-screen mode.
     */
    private static Image2D shadowImage;
    /**
     * Eye, target and up vector that initOverlay passes to lookAt for the overlay camera.
     */
    static final float[] cameraPosition;
    static final float[] cameraTarget;
    static final float[] cameraUp;
    Group sceneGroup;
    Mesh backdropMesh;
    Group levelGroup;
    Mesh selectedMesh;
    Mesh[] levelMeshes;
    Mesh pinTemplate;
    Appearance pinAppearance;
    Texture2D backdropTexture;
    Mesh ringMesh;
    Group scene2Group;
    Mesh scene2Mesh;
    Group scene3Group;
    Mesh scene3Mesh;
    Texture2D frontTexture;
    Group shadowGroup;
    Mesh shadowMesh;
    Texture2D shadowTexture;
    Mesh fenceMesh;
    Mesh pinposerMesh;
    /**
     * Parallel tables indexed by level: loadLevelMeshes opens sceneFiles[i] and finds group
     * sceneRootIds[i], then mesh levelMeshIds[i]; initMainScene picks a pinposerImages entry by
     * venue.
     */
    public static final String[] sceneFiles;
    public static final int[] sceneRootIds;
    public static final int[] levelMeshIds;
    public static final String[] pinposerImages;
    
    public static BoardScene current() {
        return BoardScene.instance;
    }
    
    /**
     * Array sizes fix the capacities the rest of the class indexes into: two piece and tile slots,
     * four ring copies, ten pins, eight UV frames and six sprites. No world exists until initScene
     * runs.
     */
    BoardScene(final GameCanvas canvas) {
        this.renderer = Graphics3D.getInstance();
        this.world = null;
        this.characterNodes = new Group[2];
        this.boardMesh = null;
        this.tiles = new Mesh[2];
        this.meshes = new Mesh[4];
        this.effectGroup = new Group();
        this.sceneRoot = null;
        this.camera = null;
        this.textures = new Texture2D[2];
        this.hideNodes = new Node[2];
        this.markerNodes = new Node[2];
        this.pinNodes = new Mesh[10];
        this.pieceUvFrames = new VertexArray[8];
        this.lastTranslation = new float[] { 0.0f, 0.0f, 0.0f };
        this.quadVertices = new short[] { -11, -11, 0, 11, -11, 0, 11, 1, 0, -11, 1, 0,
                -11, 0, 0, 11, 0, 0, 11, 11, 0, -11, 11, 0 };
        this.loaded = false;
        this.animStep = 0;
        this.bgIndex = -1;
        this.sprites = new Sprite3D[6];
        this.spriteImages = new Image2D[7];
        this.transform = new Transform();
        this.matrix = new float[16];
        this.basisX = new float[3];
        this.basisY = new float[3];
        this.basisZ = new float[3];
        this.levelMeshes = new Mesh[3];
        this.canvas = canvas;
        this.loaded = false;
        instance = this;
    }
    
    void initTextures() {
        // The guard is class-wide and is set before the try, so a failure here is not retried.
        if (BoardScene.initialized) {
            return;
        }
        BoardScene.initialized = true;
        try {
            for (int i = 0; i < 2; ++i) {
                // Two variants of lumin image 0 become RGBA (format 100) textures; blending 228 is
                // FUNC_REPLACE, so the texel colour replaces the fragment colour.
                final Image image = GameCanvas.session.resources.getLuminImage(0, i);
                final Image2D image2D = new Image2D(100, image);
                this.textures[i] = new Texture2D(image2D);
                this.textures[i].setBlending(228);
            }
            // Each row holds eight (s, t) pairs for the tile's eight vertices. The first four
            // cover the whole image for the first quad; the last four pick one 64 by 32 cell,
            // stepping down the left half in rows 0 to 3 and the right half in rows 4 to 7. With
            // the 1/127 scale used in selectBall, row 0's cell spans s 0 to about 0.50 and t 0 to
            // about 0.25.
            final short[][] array = { { 0, 127, 127, 127, 127, 0, 0, 0, 0, 32, 64, 32, 64, 0, 0, 0 }, { 0, 127, 127, 127, 127, 0, 0, 0, 0, 64, 64, 64, 64, 32, 0, 32 }, { 0, 127, 127, 127, 127, 0, 0, 0, 0, 96, 64, 96, 64, 64, 0, 64 }, { 0, 127, 127, 127, 127, 0, 0, 0, 0, 128, 64, 127, 64, 96, 0, 96 }, { 0, 127, 127, 127, 127, 0, 0, 0, 64, 32, 127, 32, 127, 0, 64, 0 }, { 0, 127, 127, 127, 127, 0, 0, 0, 64, 64, 127, 64, 127, 32, 64, 32 }, { 0, 127, 127, 127, 127, 0, 0, 0, 64, 96, 127, 96, 127, 64, 64, 64 }, { 0, 127, 127, 127, 127, 0, 0, 0, 64, 127, 127, 127, 127, 96, 64, 96 } };
            // Eight vertices, two components, two bytes per component, so values such as 128 fit.
            for (int j = 0; j < 8; ++j) {
                (this.pieceUvFrames[j] = new VertexArray(8, 2, 2)).set(0, 8, array[j]);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void selectBall(final int index) {
        final float[] array = { 0.0f, 0.0f, 0.0f };
        ((Transformable)this.tiles[index]).getTranslation(array);
        // Animates only while the tile moves. The position is compared with the one seen on the
        // previous call for any index, because lastTranslation is a single field shared by all
        // tiles.
        if (array[1] != this.lastTranslation[1] || array[2] != this.lastTranslation[2] || array[0] != this.lastTranslation[0]) {
            // A new UV frame goes in on every fourth moving call, when animStep is back at 0, so
            // 32 moving calls run all eight frames once. The scale 0.007874016 is 1/127, mapping
            // coordinate 127 to 1.0.
            if (this.animStep == 0) {
                this.tiles[index].getVertexBuffer().setTexCoords(0, this.pieceUvFrames[BoardScene.uvFrameIndex], 0.007874016f, null);
                ++BoardScene.uvFrameIndex;
                if (BoardScene.uvFrameIndex == 8) {
                    BoardScene.uvFrameIndex = 0;
                }
            }
            ++this.animStep;
            if (this.animStep == 4) {
                this.animStep = 0;
            }
        }
        // Stored even when nothing moved, so the next call compares against this position.
        this.lastTranslation[0] = array[0];
        this.lastTranslation[1] = array[1];
        this.lastTranslation[2] = array[2];
    }
    
    final void renderScene() {
        final Graphics graphics;
        graphics = GameCanvas.graphics;
        // Nothing is drawn while GameCanvas.graphics is null.
        if (graphics == null) {
            return;
        }
        try {
            this.renderer.bindTarget((Object)graphics);
            // Only layout mode 4 resets the viewport to the full screen here; in other modes the
            // last viewport set, for example by updateViewport, stays.
            if (GameCanvas.layoutMode == 4) {
                this.renderer.setViewport(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
            }
            this.renderer.render(this.world);
        }
        catch (Throwable t) {
            // Errors are printed, not thrown. The finally block still releases the target, which
            // Graphics3D needs before it can be bound again.
            t.printStackTrace();
        }
        finally {
            this.renderer.releaseTarget();
        }
    }
    
    public final void setupPiece(final int pieceIndex, final int variant, final int slot) {
        final Group group;
        group = new Group();
        // The tag 8888 + slot * 1111 gives 8888 for slot 0 and 9999 for slot 1. An existing group
        // with that tag is removed first, so each slot holds one piece.
        group.setUserID(8888 + slot * 1111);
        if (((Object3D)this.world).find(8888 + slot * 1111) != null) {
            ((Group)this.world).removeChild((Group)((Object3D)this.world).find(8888 + slot * 1111));
        }
        // The model bytes for pieceIndex are parsed and moved to layer 62 before the character
        // group is taken out.
        final World worldData = getWorldData(GameCanvas.session.resources.readPath(pieceIndex));
        applyRenderStyleLayered((Object3D)worldData);
        this.characterNodes[slot] = (Group)((Object3D)worldData).find(BoardScene.groupIds[pieceIndex]);
        // Takes the group's first child as a Mesh; its first appearance receives the variant
        // texture.
        final Appearance appearance = ((Mesh)this.characterNodes[slot].getChild(0)).getAppearance(0);
        final int textureId = BoardScene.textureIds[3 * pieceIndex + variant];
        Image2D image2D;
        image2D = (Image2D)BoardScene.sceneImageCache.get(new Integer(textureId));
        // On a cache miss the frame is loaded and wrapped as an RGB (format 99) Image2D, which is
        // cached only in full-screen mode.
        if (image2D == null) {
            GameCanvas.session.resources.loadFrame(pieceIndex * 3 + variant);
            image2D = new Image2D(99, GameCanvas.session.resources.getFrameImage(textureId));
            if (GameCanvas.fullScreenFlag) {
                BoardScene.sceneImageCache.put(new Integer(textureId), image2D);
            }
        }
        final Texture2D texture2D;
        texture2D = new Texture2D(image2D);
        texture2D.setBlending(228);
        appearance.setTexture(0, texture2D);
        this.hideNodes[slot] = null;
        this.hideNodes[slot] = (Node)((Object3D)worldData).find(BoardScene.hideNodeIds[pieceIndex]);
        this.hideNodes[slot].setRenderingEnable(false);
        this.markerNodes[slot] = (Node)((Object3D)worldData).find(BoardScene.markerNodeIds[pieceIndex]);
        ((Group)worldData).removeChild((Node)this.characterNodes[slot]);
        group.addChild((Node)this.characterNodes[slot]);
        ((Transformable)this.characterNodes[slot]).setOrientation(0.0f, 1.0f, 0.0f, 0.0f);
        ((Transformable)this.characterNodes[slot]).postRotate(90.0f, 1.0f, 0.0f, 0.0f);
        ((Group)this.world).addChild((Node)group);
    }
    
    public final void setupTile(final int slot, final int imageId) {
        // The tile mesh is built once per slot and then reused; in full-screen mode
        // releaseResources keeps it.
        if (this.tiles[slot] == null) {
            final World worldData = getWorldData(GameCanvas.session.resources.readPath(13));
            applyRenderStyleLayered((Object3D)worldData);
            this.tiles[slot] = (Mesh)((Object3D)worldData).find(17);
            ((Group)worldData).removeChild((Node)this.tiles[slot]);
            final VertexBuffer vertexBuffer = this.tiles[slot].getVertexBuffer();
            // Replaces the model's positions with quadVertices at scale 1 and no bias, so the tile
            // becomes the two quads the UV frames from initTextures address.
            final VertexArray vertexArray = vertexBuffer.getPositions(new float[24]);
            vertexArray.set(0, 8, this.quadVertices);
            this.tiles[slot].getVertexBuffer().setPositions(vertexArray, 1.0f, null);
            vertexBuffer.setPositions(vertexArray, 1.0f, null);
            ((Node)this.tiles[slot]).setAlignment(null, 145, null, 147);
        }
        Image2D frontImage;
        // The front image is variant 0 and the back image variant 1 of the same imageId, each
        // cached separately in full-screen mode.
        frontImage = (Image2D)BoardScene.frontImageCache.get(new Integer(imageId));
        if (frontImage == null) {
            final Image image = GameCanvas.session.resources.getLuminImage(imageId, 0);
            frontImage = new Image2D(100, image);
            if (GameCanvas.fullScreenFlag) {
                BoardScene.frontImageCache.put(new Integer(imageId), frontImage);
            }
        }
        // These overwrite the textures array on every call; only the tile's appearances keep the
        // results.
        this.textures[0] = new Texture2D(frontImage);
        Image2D backImage;
        backImage = (Image2D)BoardScene.backImageCache.get(new Integer(imageId));
        if (backImage == null) {
            final Image image2 = GameCanvas.session.resources.getLuminImage(imageId, 1);
            backImage = new Image2D(100, image2);
            if (GameCanvas.fullScreenFlag) {
                BoardScene.backImageCache.put(new Integer(imageId), backImage);
            }
        }
        this.textures[1] = new Texture2D(backImage);
        // Appearance 0 carries the back image and appearance 1 the front. Layer 63 is the highest
        // M3G layer, so tiles are drawn after lower layers.
        this.tiles[slot].getAppearance(0).setLayer(63);
        this.tiles[slot].getAppearance(0).setTexture(0, this.textures[1]);
        this.tiles[slot].getAppearance(1).setLayer(63);
        this.tiles[slot].getAppearance(1).setTexture(0, this.textures[0]);
        final CompositingMode compositingMode;
        // Both appearances share one CompositingMode that discards fragments with alpha under 0.5;
        // two-sided lighting lights faces seen from behind.
        compositingMode = new CompositingMode();
        compositingMode.setAlphaThreshold(0.5f);
        this.tiles[slot].getAppearance(0).setCompositingMode(compositingMode);
        this.tiles[slot].getAppearance(0).getPolygonMode().setTwoSidedLightingEnable(true);
        this.tiles[slot].getAppearance(1).setCompositingMode(compositingMode);
        this.tiles[slot].getAppearance(1).getPolygonMode().setTwoSidedLightingEnable(true);
        ((Object3D)this.tiles[slot]).setUserID(5555 + slot * 11);
        if (((Object3D)this.world).find(5555 + slot * 11) != null) {
            ((Group)this.world).removeChild((Node)((Object3D)this.world).find(5555 + slot * 11));
        }
        if (this.tiles[slot].getParent() != null) {
            ((Group)this.tiles[slot].getParent()).removeChild((Node)this.tiles[slot]);
        }
        ((Group)this.world).addChild((Node)this.tiles[slot]);
    }
    
    public final void loadPin() {
        final Group group;
        ((Object3D)(group = new Group())).setUserID(6666);
        if (((Object3D)this.world).find(6666) != null) {
            ((Group)this.world).removeChild((Node)((Object3D)this.world).find(6666));
        }
        final World worldData = getWorldData(GameCanvas.session.resources.modelData);
        // Restyled without a layer change, unlike pieces and tiles.
        applyRenderStyle((Object3D)worldData);
        // Mesh 13 of the model data becomes boardMesh, which setBackground textures later.
        this.boardMesh = (Mesh)((Object3D)worldData).find(13);
        ((Group)worldData).removeChild((Node)this.boardMesh);
        group.addChild((Node)this.boardMesh);
        ((Group)this.world).addChild((Node)group);
    }
    
    public final void setBackground(final int index) {
        // bgIndex starts at -1, so the first call always loads and later calls with the same index
        // do nothing. boardMesh must already be set by loadPin.
        if (this.bgIndex != index) {
            Image2D image2D;
            image2D = (Image2D)BoardScene.bgImageCache.get(new Integer(index));
            if (image2D == null) {
                final Image image = GameCanvas.session.resources.getImage(index);
                image2D = new Image2D(99, image);
                if (GameCanvas.fullScreenFlag) {
                    BoardScene.bgImageCache.put(new Integer(index), image2D);
                }
            }
            final Texture2D texture2D;
            texture2D = new Texture2D(image2D);
            texture2D.setBlending(228);
            this.boardMesh.getAppearance(0).setTexture(0, texture2D);
            this.bgIndex = index;
        }
    }
    
    public final void initScene(final boolean mainScene) {
        try {
            // Order matters: the world and camera must exist before the scene loaders add meshes,
            // and both loaders set pinTemplate and pinAppearance, which the pin loop below uses.
            this.initTextures();
            this.camera = new Camera();
            this.world = new World();
            final Background background = new Background();
            this.world.setBackground(background);
            this.world.getBackground().setColorClearEnable(true);
            ((Group)this.world).addChild((Node)this.camera);
            this.world.setActiveCamera(this.camera);
            if (mainScene) {
                this.initMainScene();
            }
            else {
                this.initBackScene();
                // The back scene gets background 1 at once; the main path does not call
                // loadBackground here.
                this.loadBackground(1, false);
            }
            // All ten pins share this one appearance, on layer 15 with depth test and depth write
            // on.
            this.pinAppearance.setLayer(15);
            final CompositingMode compositingMode;
            compositingMode = new CompositingMode();
            compositingMode.setDepthTestEnable(true);
            compositingMode.setDepthWriteEnable(true);
            this.pinAppearance.setCompositingMode(compositingMode);
            for (int i = 0; i < 10; ++i) {
                // Pins get user IDs 20000 to 20009 and the same rotation: identity, then 90
                // degrees about X, then 90 about Y.
                this.pinNodes[i] = (Mesh)((Object3D)this.pinTemplate).duplicate();
                ((Object3D)this.pinNodes[i]).setUserID(20000 + i);
                ((Group)this.world).addChild((Node)this.pinNodes[i]);
                ((Transformable)this.pinNodes[i]).setOrientation(0.0f, 1.0f, 0.0f, 0.0f);
                ((Transformable)this.pinNodes[i]).postRotate(90.0f, 1.0f, 0.0f, 0.0f);
                ((Transformable)this.pinNodes[i]).postRotate(90.0f, 0.0f, 1.0f, 0.0f);
                this.pinNodes[i].setAppearance(0, this.pinAppearance);
            }
            if (mainScene) {
                this.effectGroup = new Group();
                // Four copies of the ring mesh are shown under effectGroup while the original is
                // hidden; the copies are taken before the original's rendering is turned off.
                for (int j = 0; j < 4; ++j) {
                    this.meshes[j] = (Mesh)((Object3D)this.ringMesh).duplicate();
                    ((Node)this.meshes[j]).setRenderingEnable(true);
                    this.effectGroup.addChild((Node)this.meshes[j]);
                }
                ((Node)this.ringMesh).setRenderingEnable(false);
                ((Group)this.world).addChild((Node)this.effectGroup);
            }
            // A fresh empty group, not attached to the world here.
            this.sceneRoot = new Group();
        }
        catch (Exception ex) {
            // Any failure is printed and leaves the scene partly built.
            ex.printStackTrace();
        }
    }
    
    public static World getWorldData(final byte[] data) {
        Object3D[] objects = null;
        try {
            // Parses from offset 0 of the byte array into the file's root objects.
            objects = Loader.load(data, 0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        int i = 0;
        World world = null;
        // Takes the first root whose class is exactly World, so a subclass would not match. The
        // Class object is looked up once and cached in worldClass.
        while (i < objects.length) {
            if (((Object)objects[i]).getClass() == ((BoardScene.worldClass == null) ? (BoardScene.worldClass = classForName("javax.microedition.m3g.World")) : BoardScene.worldClass)) {
                world = (World)objects[i];
                break;
            }
            ++i;
        }
        // Returns null when the data holds no World root.
        if (world == null) {
            return null;
        }
        return world;
    }
    
    private static void applyRenderStyle(final Object3D root) {
        // Visits user IDs 0 to 999. find returns one object per ID, so objects with higher IDs, or
        // sharing an ID with another object, are left unchanged.
        for (int i = 0; i < 1000; ++i) {
            if (root.find(i) != null) {
                // Lights stop rendering; with materials also removed below, meshes are drawn
                // without lighting.
                if (((Object)root.find(i)).getClass() == ((BoardScene.lightClass == null) ? (BoardScene.lightClass = classForName("javax.microedition.m3g.Light")) : BoardScene.lightClass)) {
                    ((Node)(Light)root.find(i)).setRenderingEnable(false);
                }
                // Each appearance gets a fresh CompositingMode with depth test and write on and
                // blending 68 (REPLACE, so no alpha blending). Its material and fog are removed.
                if (((Object)root.find(i)).getClass() == ((BoardScene.appearanceClass == null) ? (BoardScene.appearanceClass = classForName("javax.microedition.m3g.Appearance")) : BoardScene.appearanceClass)) {
                    final Appearance appearance = (Appearance)root.find(i);
                    new PolygonMode().setShading(164);
                    final CompositingMode compositingMode;
                    compositingMode = new CompositingMode();
                    compositingMode.setDepthTestEnable(true);
                    compositingMode.setDepthWriteEnable(true);
                    compositingMode.setBlending(68);
                    appearance.setCompositingMode(compositingMode);
                    appearance.setMaterial(null);
                    appearance.setFog(null);
                }
                // Polygon modes get back-face culling (160), flat shading (164), counter-clockwise
                // front faces (168) and perspective correction.
                if (((Object)root.find(i)).getClass() == ((BoardScene.polygonModeClass == null) ? (BoardScene.polygonModeClass = classForName("javax.microedition.m3g.PolygonMode")) : BoardScene.polygonModeClass)) {
                    final PolygonMode polygonMode;
                    polygonMode = (PolygonMode)root.find(i);
                    polygonMode.setLocalCameraLightingEnable(false);
                    polygonMode.setCulling(160);
                    polygonMode.setPerspectiveCorrectionEnable(true);
                    polygonMode.setShading(164);
                    polygonMode.setTwoSidedLightingEnable(false);
                    polygonMode.setWinding(168);
                }
            }
        }
    }
    
    private static void applyRenderStyleLayered(final Object3D root) {
        // Same pass as applyRenderStyle, but appearances also move to layer 62, one below the
        // tiles' layer 63.
        for (int i = 0; i < 1000; ++i) {
            if (root.find(i) != null) {
                if (((Object)root.find(i)).getClass() == ((BoardScene.lightClass == null) ? (BoardScene.lightClass = classForName("javax.microedition.m3g.Light")) : BoardScene.lightClass)) {
                    ((Node)(Light)root.find(i)).setRenderingEnable(false);
                }
                if (((Object)root.find(i)).getClass() == ((BoardScene.appearanceClass == null) ? (BoardScene.appearanceClass = classForName("javax.microedition.m3g.Appearance")) : BoardScene.appearanceClass)) {
                    final Appearance appearance = (Appearance)root.find(i);
                    final CompositingMode compositingMode;
                    compositingMode = new CompositingMode();
                    compositingMode.setDepthTestEnable(true);
                    compositingMode.setDepthWriteEnable(true);
                    compositingMode.setBlending(68);
                    appearance.setCompositingMode(compositingMode);
                    appearance.setMaterial(null);
                    appearance.setFog(null);
                    appearance.setLayer(62);
                }
                if (((Object)root.find(i)).getClass() == ((BoardScene.polygonModeClass == null) ? (BoardScene.polygonModeClass = classForName("javax.microedition.m3g.PolygonMode")) : BoardScene.polygonModeClass)) {
                    final PolygonMode polygonMode;
                    polygonMode = (PolygonMode)root.find(i);
                    polygonMode.setLocalCameraLightingEnable(false);
                    polygonMode.setCulling(160);
                    polygonMode.setPerspectiveCorrectionEnable(true);
                    polygonMode.setShading(164);
                    polygonMode.setTwoSidedLightingEnable(false);
                    polygonMode.setWinding(168);
                }
            }
        }
    }
    
    final void updateViewport() {
        // The viewport covers the whole screen; renderOverlay reuses the stored values.
        this.viewportX = 0;
        this.viewportY = 0;
        this.viewportWidth = LookupTables.screenWidth;
        this.viewportHeight = LookupTables.screenHeight;
        this.renderer.setViewport(this.viewportX, this.viewportY, this.viewportWidth, this.viewportHeight);
    }
    
    final void loadBackground(final int index, final boolean checkLandscape) {
        try {
            // With checkLandscape set in landscape mode, the front backdrop is left unchanged.
            // Otherwise backgroundPaths[index] goes on backdropMesh, so index must be 0 to 2.
            if (!checkLandscape || !GameCanvas.landscapeFlag) {
                Image2D bgImage;
                bgImage = (Image2D)BoardScene.fileImageCache.get(BoardScene.backgroundPaths[index]);
                // On a cache miss the file is decoded as RGB, and the image is kept only in
                // full-screen mode, keyed by its path.
                if (bgImage == null) {
                    final Image image = Image.createImage(BoardScene.backgroundPaths[index]);
                    bgImage = new Image2D(99, image);
                    if (GameCanvas.fullScreenFlag) {
                        BoardScene.fileImageCache.put(BoardScene.backgroundPaths[index], bgImage);
                    }
                }
                this.backdropTexture = new Texture2D(bgImage);
                this.backdropTexture.setBlending(228);
                this.backdropMesh.getAppearance(0).setTexture(0, this.backdropTexture);
            }
            // The back image is applied only when the portrait main scene's scene2Mesh exists, or
            // in landscape mode.
            if (this.scene2Mesh != null || GameCanvas.landscapeFlag) {
                Image2D bgBackImage;
                bgBackImage = (Image2D)BoardScene.fileImageCache.get(BoardScene.backgroundBackPaths[index]);
                if (bgBackImage == null) {
                    final Image image2 = Image.createImage(BoardScene.backgroundBackPaths[index]);
                    bgBackImage = new Image2D(99, image2);
                    if (GameCanvas.fullScreenFlag) {
                        BoardScene.fileImageCache.put(BoardScene.backgroundBackPaths[index], bgBackImage);
                    }
                }
                this.frontTexture = new Texture2D(bgBackImage);
                // Except on platform types 2 and 3, filtering is set to base level with linear
                // texel sampling (208, 209).
                if (GameCanvas.platformType != 2 && GameCanvas.platformType != 3) {
                    this.frontTexture.setFiltering(208, 209);
                }
                this.frontTexture.setBlending(228);
                if (this.scene2Mesh != null) {
                    this.scene2Mesh.getAppearance(0).setTexture(0, this.frontTexture);
                    // scene3Mesh reuses the backdropTexture set by the first block.
                    this.scene3Mesh.getAppearance(0).setTexture(0, this.backdropTexture);
                }
                if (this.ringMesh != null) {
                    this.ringMesh.getAppearance(0).setTexture(0, this.frontTexture);
                }
            }
            if (this.shadowMesh != null) {
                // In full-screen mode the shadow image is decoded once into a static field;
                // otherwise it is decoded on every call.
                if (GameCanvas.fullScreenFlag) {
                    if (BoardScene.shadowImage == null) {
                        BoardScene.shadowImage = new Image2D(100, Image.createImage("/res/shadow.png"));
                    }
                    this.shadowTexture = new Texture2D(BoardScene.shadowImage);
                }
                else {
                    final Image image3 = Image.createImage("/res/shadow.png");
                    final Image2D image2D = new Image2D(100, image3);
                    this.shadowTexture = new Texture2D(image2D);
                }
                this.shadowMesh.getAppearance(0).setTexture(0, this.shadowTexture);
            }
        }
        catch (Exception ex) {}
    }
    
    final void clearWorld() {
        // Clears any camera set directly on the renderer.
        this.renderer.setCamera((Camera)null, (Transform)null);
        // The selected level mesh is reused from levelMeshes, and a node can belong to only one
        // group, so it is detached here so the next world can add it again.
        if (this.selectedMesh != null) {
            ((Group)this.world).removeChild((Node)this.selectedMesh);
        }
        this.world = null;
    }
    
    /**
     * Multiplies by 33; for example 3 gives 99.
     */
    public static final int toOffset(final int value) {
        return value * 33;
    }
    
    /**
     * Always returns a new one-element array holding 0.
     */
    static short[] captureState() {
        final short[] array;
        array = new short[1];
        array[0] = 0;
        return array;
    }
    
    final void initOverlay(final Image[] images) throws Exception {
        this.overlayWorld = new World();
        final Group group = new Group();
        this.overlayCamera = new Camera();
        final Image[] sourceImages = new Image[6];
        ((Group)this.overlayWorld).addChild((Node)this.overlayCamera);
        this.overlayWorld.setActiveCamera(this.overlayCamera);
        // Parallel projection: the view volume is 35 units high, uses the screen's aspect ratio,
        // and runs from near plane 1 to far plane 30.
        this.overlayCamera.setParallel(35.0f, (float)LookupTables.screenWidth / LookupTables.screenHeight, 1.0f, 30.0f);
        ((Transformable)this.overlayCamera).setTranslation(0.0f, 0.0f, 0.0f);
        // Eye (0, -35, -9) and a target at the origin give Z about (0, -0.968, -0.249), X (-1, 0,
        // 0) and Y about (0, 0.249, -0.968).
        final Transform cameraTransform = this.lookAt(BoardScene.cameraPosition, BoardScene.cameraTarget, BoardScene.cameraUp);
        ((Transformable)this.overlayCamera).setTransform(cameraTransform);
        ((Group)this.overlayWorld).addChild((Node)group);
        ((Node)group).setRenderingEnable(true);
        final Background background = new Background();
        this.overlayWorld.setBackground(background);
        // Colour clearing is off, so the overlay draws over whatever renderScene left.
        this.overlayWorld.getBackground().setColorClearEnable(false);
        // Without supplied images, all six sprites load the same file; a supplied array needs at
        // least six entries.
        if (images == null) {
            for (int i = 0; i < 6; ++i) {
                sourceImages[i] = Image.createImage("/res/lumines01.png");
            }
        }
        else {
            for (int j = 0; j < 6; ++j) {
                sourceImages[j] = images[j];
            }
        }
        for (int k = 0; k < 6; ++k) {
            // Start layout: sprite k sits at angle 1800 + 600k on a circle of radius 16, treating
            // TrigMath results as fixed point scaled by 16384. updateSprites with selected 0 and
            // offset 0 gives the same angles.
            final float x = 16.0f * (TrigMath.sin(1800 + 600 * k) / 16384.0f);
            final float y = 16.0f * (TrigMath.cos(1800 + 600 * k) / 16384.0f);
            Image2D image2D;
            // In full-screen mode images are built once and kept in spriteImages, and a sprite
            // whose unlockedFlags entry is false shows the shared placeholder in slot 6. Otherwise
            // a fresh image is built on each call and unlock state is not applied.
            if (GameCanvas.fullScreenFlag) {
                if (this.spriteImages[k] == null) {
                    this.spriteImages[k] = new Image2D(100, sourceImages[k]);
                }
                if (this.spriteImages[6] == null) {
                    this.spriteImages[6] = new Image2D(100, GameCanvas.session.renderer.blackBallImage);
                }
                if (GameCanvas.session.unlockedFlags[k]) {
                    image2D = this.spriteImages[k];
                }
                else {
                    image2D = this.spriteImages[6];
                }
            }
            else {
                image2D = new Image2D(100, sourceImages[k]);
            }
            if (this.sprites[k] != null) {
                this.sprites[k].setImage(image2D);
            }
            final Appearance appearance;
            appearance = new Appearance();
            appearance.setPolygonMode(new PolygonMode());
            final CompositingMode compositingMode;
            compositingMode = new CompositingMode();
            // Texels with alpha under 0.5 are dropped.
            compositingMode.setAlphaThreshold(0.5f);
            appearance.setCompositingMode(compositingMode);
            // Unscaled sprite (false): drawn at its pixel size regardless of distance, cropped to
            // 47 by 47 pixels. User IDs run from 30000 to 30500 in steps of 100.
            this.sprites[k] = new Sprite3D(false, image2D, appearance);
            ((Transformable)this.sprites[k]).setTranslation(x, y, 0.0f);
            this.sprites[k].setCrop(0, 0, 47, 47);
            ((Object3D)this.sprites[k]).setUserID(30000 + 100 * k);
            ((Node)this.sprites[k]).setRenderingEnable(true);
            // Platform types 3 and 4 get no fog; other platforms fade sprites linearly between
            // distances 10 and 42.
            if (GameCanvas.platformType != 3 && GameCanvas.platformType != 4) {
                final Fog fog;
                fog = new Fog();
                fog.setLinear(10.0f, 42.0f);
                this.sprites[k].getAppearance().setFog(fog);
            }
            group.addChild((Node)this.sprites[k]);
        }
    }
    
    final void renderOverlay() {
        final Graphics graphics;
        graphics = GameCanvas.graphics;
        // Uses the viewport saved by updateViewport. Unlike renderScene, errors reach the caller,
        // after the target is released.
        if (graphics == null) {
            return;
        }
        try {
            this.renderer.bindTarget((Object)graphics);
            this.renderer.setViewport(this.viewportX, this.viewportY, this.viewportWidth, this.viewportHeight);
            this.renderer.render(this.overlayWorld);
        }
        finally {
            this.renderer.releaseTarget();
        }
    }
    
    final void updateSprites(int selected, int offset) {
        // offset is clamped to -10..10 and selected to 0..5, so out-of-range input cannot index
        // past the six sprites.
        if (offset < -10) {
            offset = -10;
        }
        if (offset > 10) {
            offset = 10;
        }
        if (selected < 0) {
            selected = 0;
        }
        if (selected > 5) {
            selected = 5;
        }
        for (int j = 0; j < 6; ++j) {
            // Each step of offset turns the ring by 60 units, so offset 10 shifts it by 600, one
            // full slot. For example, selected 2 with offset 0 puts sprite 2 at 1800, the angle
            // sprite 0 has after initOverlay.
            final int angle = 1800 + 600 * (j - selected) - offset * 60;
            final float x = 16.0f * (TrigMath.sin(angle) / 16384.0f);
            final float y = 16.0f * (TrigMath.cos(angle) / 16384.0f);
            ((Transformable)this.sprites[j]).setTranslation(x, y, -5.5f);
            ((Node)this.sprites[j]).align((Node)this.overlayCamera);
        }
    }
    
    final void clearSprites() {
        // spriteImages is kept, so cached images survive until the next initOverlay.
        for (int i = 0; i < 6; ++i) {
            this.sprites[i] = null;
        }
        this.overlayCamera = null;
        this.overlayWorld = null;
    }
    
    // Builds a camera transform placed at eye and facing away from target, with the given up vector.
    private Transform lookAt(final float[] eye, final float[] target, final float[] up) {
        // Z is the unit vector from target to eye; an M3G camera looks down its local -Z, so this
        // view points at the target. If eye equals target, or up is parallel to Z, a length is
        // zero and the basis becomes NaN.
        this.basisZ[0] = eye[0] - target[0];
        this.basisZ[1] = eye[1] - target[1];
        this.basisZ[2] = eye[2] - target[2];
        final double sqrt = Math.sqrt(this.basisZ[0] * this.basisZ[0] + this.basisZ[1] * this.basisZ[1] + this.basisZ[2] * this.basisZ[2]);
        this.basisZ[0] = this.basisZ[0] / (float)sqrt;
        this.basisZ[1] = this.basisZ[1] / (float)sqrt;
        this.basisZ[2] = this.basisZ[2] / (float)sqrt;
        // X = up x Z, normalised; then Y = Z x X completes a right-handed basis.
        this.basisX[0] = up[1] * this.basisZ[2] - up[2] * this.basisZ[1];
        this.basisX[1] = up[2] * this.basisZ[0] - up[0] * this.basisZ[2];
        this.basisX[2] = up[0] * this.basisZ[1] - up[1] * this.basisZ[0];
        final double sqrt2 = Math.sqrt(this.basisX[0] * this.basisX[0] + this.basisX[1] * this.basisX[1] + this.basisX[2] * this.basisX[2]);
        this.basisX[0] = this.basisX[0] / (float)sqrt2;
        this.basisX[1] = this.basisX[1] / (float)sqrt2;
        this.basisX[2] = this.basisX[2] / (float)sqrt2;
        this.basisY[0] = this.basisZ[1] * this.basisX[2] - this.basisZ[2] * this.basisX[1];
        this.basisY[1] = this.basisZ[2] * this.basisX[0] - this.basisZ[0] * this.basisX[2];
        this.basisY[2] = this.basisZ[0] * this.basisX[1] - this.basisZ[1] * this.basisX[0];
        final double sqrt3 = Math.sqrt(this.basisY[0] * this.basisY[0] + this.basisY[1] * this.basisY[1] + this.basisY[2] * this.basisY[2]);
        this.basisY[0] = this.basisY[0] / (float)sqrt3;
        this.basisY[1] = this.basisY[1] / (float)sqrt3;
        this.basisY[2] = this.basisY[2] / (float)sqrt3;
        // Row-major 4x4: columns 0 to 2 hold X, Y and Z, and column 3 holds the eye, so the
        // transform maps camera space into world space.
        this.matrix[0] = this.basisX[0];
        this.matrix[1] = this.basisY[0];
        this.matrix[2] = this.basisZ[0];
        this.matrix[3] = eye[0];
        this.matrix[4] = this.basisX[1];
        this.matrix[5] = this.basisY[1];
        this.matrix[6] = this.basisZ[1];
        this.matrix[7] = eye[1];
        this.matrix[8] = this.basisX[2];
        this.matrix[9] = this.basisY[2];
        this.matrix[10] = this.basisZ[2];
        this.matrix[11] = eye[2];
        this.matrix[12] = 0.0f;
        this.matrix[13] = 0.0f;
        this.matrix[14] = 0.0f;
        this.matrix[15] = 1.0f;
        // The same Transform object is returned on every call and is overwritten by the next call.
        this.transform.set(this.matrix);
        return this.transform;
    }
    
    public final void releaseResources() {
        // Drops scene references so the old graph can be collected; the world itself is dropped by
        // clearWorld.
        this.characterNodes[1] = (this.characterNodes[0] = null);
        this.meshes[3] = (this.meshes[2] = (this.meshes[1] = (this.meshes[0] = null)));
        this.effectGroup = null;
        this.hideNodes[0] = null;
        this.hideNodes[1] = null;
        // In full-screen mode the tile meshes and the pin appearance survive for reuse, in line
        // with the image caches.
        if (!GameCanvas.fullScreenFlag) {
            this.tiles[1] = (this.tiles[0] = null);
        }
        this.boardMesh = null;
        this.sceneGroup = null;
        this.backdropMesh = null;
        this.scene3Mesh = null;
        this.backdropTexture = null;
        this.ringMesh = null;
        this.scene2Group = null;
        this.scene2Mesh = null;
        this.frontTexture = null;
        this.markerNodes[1] = (this.markerNodes[0] = null);
        for (int i = 0; i < 10; ++i) {
            this.pinNodes[i] = null;
        }
        this.camera = null;
        this.sceneRoot = null;
        this.shadowGroup = null;
        this.shadowMesh = null;
        this.shadowTexture = null;
        if (!GameCanvas.fullScreenFlag) {
            this.pinAppearance = null;
        }
        this.fenceMesh = null;
        this.pinposerMesh = null;
        // pinTemplate is always dropped, so initMainScene reloads it and reassigns pinAppearance.
        this.pinTemplate = null;
        this.levelGroup = null;
        // levelMeshes is not cleared, so loadLevelMeshes need not run again.
        this.selectedMesh = null;
    }
    
    public final void loadLevelMeshes() {
        try {
            for (int i = 0; i < 3; ++i) {
                // For level i: parse sceneFiles[i], find group sceneRootIds[i], then mesh
                // levelMeshIds[i].
                this.levelGroup = (Group)findInScenes(Loader.load(BoardScene.sceneFiles[i]), BoardScene.sceneRootIds[i]);
                this.levelMeshes[i] = (Mesh)((Object3D)this.levelGroup).find(BoardScene.levelMeshIds[i]);
                ((Transformable)this.levelMeshes[i]).setOrientation(0.0f, 1.0f, 0.0f, 0.0f);
                ((Transformable)this.levelMeshes[i]).postRotate(90.0f, 1.0f, 0.0f, 0.0f);
                // Levels 0 and 1 get an extra 90 degree turn about Y; level 2 keeps only the X
                // turn.
                if (i != 2) {
                    ((Transformable)this.levelMeshes[i]).postRotate(90.0f, 0.0f, 1.0f, 0.0f);
                }
                // Detached so initMainScene can add it to a world; a failure is printed and stops
                // loading the remaining levels.
                this.levelGroup.removeChild((Node)this.levelMeshes[i]);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void initMainScene() {
        try {
            // venue is expected to be 0 to 2, since it indexes both levelMeshes and
            // pinposerImages.
            final int index = GameCanvas.session.match.venue;
            // Landscape uses a preloaded level mesh from loadLevelMeshes; portrait builds a
            // backdrop and two more meshes from Scene.m3g instead.
            if (GameCanvas.landscapeFlag) {
                this.selectedMesh = this.levelMeshes[index];
                ((Group)this.world).addChild((Node)this.selectedMesh);
            }
            final Object3D[] meshes;
            findInScenes(meshes = GameResources.loadMeshes("/res/Scene.m3g"), 66);
            this.sceneGroup = (Group)findInScenes(meshes, 67);
            if (!GameCanvas.landscapeFlag) {
                this.backdropMesh = (Mesh)((Object3D)this.sceneGroup).find(68);
                ((Transformable)this.backdropMesh).setOrientation(0.0f, 1.0f, 0.0f, 0.0f);
                ((Transformable)this.backdropMesh).postRotate(90.0f, 1.0f, 0.0f, 0.0f);
                this.sceneGroup.removeChild((Node)this.backdropMesh);
                ((Group)this.world).addChild((Node)this.backdropMesh);
                this.scene2Group = (Group)findInScenes(meshes, 73);
                this.scene2Mesh = (Mesh)((Object3D)this.scene2Group).find(74);
                ((Transformable)this.scene2Mesh).setOrientation(0.0f, 1.0f, 0.0f, 0.0f);
                ((Transformable)this.scene2Mesh).postRotate(90.0f, 1.0f, 0.0f, 0.0f);
                ((Transformable)this.scene2Mesh).postRotate(90.0f, 0.0f, 1.0f, 0.0f);
                this.scene2Group.removeChild((Node)this.scene2Mesh);
                ((Group)this.world).addChild((Node)this.scene2Mesh);
                this.scene3Group = (Group)findInScenes(meshes, 77);
                this.scene3Mesh = (Mesh)((Object3D)this.scene3Group).find(78);
                // Layer -1 draws this mesh before layer-0 meshes.
                this.scene3Mesh.getAppearance(0).setLayer(-1);
                ((Transformable)this.scene3Mesh).setOrientation(0.0f, 1.0f, 0.0f, 0.0f);
                ((Transformable)this.scene3Mesh).postRotate(90.0f, 1.0f, 0.0f, 0.0f);
                this.scene3Group.removeChild((Node)this.scene3Mesh);
                ((Group)this.world).addChild((Node)this.scene3Mesh);
            }
            // The ring stays inside its loaded group and is not added to the world; initScene adds
            // copies of it instead.
            this.ringMesh = (Mesh)findInScenes(meshes, 72);
            final CompositingMode ringMode;
            ringMode = new CompositingMode();
            ringMode.setDepthTestEnable(true);
            ringMode.setDepthWriteEnable(true);
            ((Appearance)((Object3D)this.ringMesh).find(33)).setCompositingMode(ringMode);
            ((Transformable)this.ringMesh).scale(6.0f, 6.0f, 6.0f);
            ((Transformable)this.ringMesh).setOrientation(0.0f, 1.0f, 0.0f, 0.0f);
            ((Transformable)this.ringMesh).postRotate(90.0f, 1.0f, 0.0f, 0.0f);
            // The shadow mesh is scaled by 3, turned like the pins and moved into the world;
            // loadBackground textures it.
            this.shadowGroup = (Group)findInScenes(meshes, 75);
            this.shadowMesh = (Mesh)((Object3D)this.shadowGroup).find(76);
            ((Transformable)this.shadowMesh).scale(3.0f, 3.0f, 3.0f);
            ((Transformable)this.shadowMesh).setOrientation(0.0f, 1.0f, 0.0f, 0.0f);
            ((Transformable)this.shadowMesh).postRotate(90.0f, 1.0f, 0.0f, 0.0f);
            ((Transformable)this.shadowMesh).postRotate(90.0f, 0.0f, 1.0f, 0.0f);
            this.shadowGroup.removeChild((Node)this.shadowMesh);
            ((Group)this.world).addChild((Node)this.shadowMesh);
            // Loaded once until releaseResources clears it. The appearance is taken off the
            // template, so initScene sets it on each pin itself.
            if (this.pinTemplate == null) {
                this.pinTemplate = (Mesh)findInScenes(GameResources.loadMeshes("/res/pin.m3g"), 13);
                ((Transformable)this.pinTemplate).scale(1.4f, 1.4f, 1.0f);
                this.pinAppearance = this.pinTemplate.getAppearance(0);
                this.pinTemplate.setAppearance(0, (Appearance)null);
            }
            // Fence and pinposer are loaded together once and share one texture chosen by venue.
            if (this.fenceMesh == null && this.pinposerMesh == null) {
                final Object3D[] fenceObjects;
                final Group group = (Group)findInScenes(fenceObjects = GameResources.loadMeshes("/res/fence_pinposer.m3g"), 21);
                this.fenceMesh = (Mesh)findInScenes(fenceObjects, 19);
                this.pinposerMesh = (Mesh)findInScenes(fenceObjects, 13);
                final Image image = Image.createImage(BoardScene.pinposerImages[index]);
                final Image2D image2D = new Image2D(99, image);
                final Texture2D texture2D;
                texture2D = new Texture2D(image2D);
                texture2D.setBlending(228);
                this.fenceMesh.getAppearance(0).setTexture(0, texture2D);
                this.pinposerMesh.getAppearance(0).setTexture(0, texture2D);
                final CompositingMode compositingMode;
                compositingMode = new CompositingMode();
                compositingMode.setDepthTestEnable(false);
                compositingMode.setDepthWriteEnable(false);
                final Appearance pinposerAppearance;
                // The pinposer gets its own copy of appearance 12, with depth test and write off
                // on layer -61, so it is drawn early and does not block later geometry through the
                // depth buffer.
                pinposerAppearance = (Appearance)((Object3D)((Appearance)((Object3D)group).find(12))).duplicate();
                pinposerAppearance.setCompositingMode(compositingMode);
                pinposerAppearance.setLayer(-61);
                this.pinposerMesh.setAppearance(0, pinposerAppearance);
                group.removeChild((Node)this.fenceMesh);
                group.removeChild((Node)this.pinposerMesh);
                ((Node)this.pinposerMesh).setRenderingEnable(true);
                ((Node)this.fenceMesh).setRenderingEnable(true);
            }
            ((Group)this.world).addChild((Node)this.fenceMesh);
            ((Group)this.world).addChild((Node)this.pinposerMesh);
            // Only the meshes are kept; the groups they came from are dropped.
            this.sceneGroup = null;
            this.scene2Group = null;
            this.shadowGroup = null;
            this.scene3Group = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void initBackScene() {
        try {
            this.sceneGroup = (Group)findInScenes(GameResources.loadMeshes("/res/SceneBack.m3g"), 18);
            this.backdropMesh = (Mesh)((Object3D)this.sceneGroup).find(19);
            // The backdrop draws without alpha write, depth test or depth write, so it does not
            // block other geometry through the depth buffer.
            final CompositingMode compositingMode;
            compositingMode = new CompositingMode();
            compositingMode.setAlphaWriteEnable(false);
            compositingMode.setDepthTestEnable(false);
            compositingMode.setDepthWriteEnable(false);
            this.backdropMesh.getAppearance(0).setCompositingMode(compositingMode);
            ((Transformable)this.backdropMesh).setOrientation(0.0f, 1.0f, 0.0f, 0.0f);
            ((Transformable)this.backdropMesh).postRotate(90.0f, 1.0f, 0.0f, 0.0f);
            ((Transformable)this.backdropMesh).postRotate(90.0f, 0.0f, 1.0f, 0.0f);
            this.sceneGroup.removeChild((Node)this.backdropMesh);
            ((Group)this.world).addChild((Node)this.backdropMesh);
            // Unlike initMainScene, this path reloads the pin template on every call.
            this.pinTemplate = (Mesh)findInScenes(GameResources.loadMeshes("/res/pin.m3g"), 13);
            ((Transformable)this.pinTemplate).scale(1.4f, 1.4f, 1.0f);
            this.pinAppearance = this.pinTemplate.getAppearance(0);
            this.pinTemplate.setAppearance(0, (Appearance)null);
            this.sceneGroup = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private static Object3D findInScenes(final Object3D[] objects, final int userId) {
        Object3D found = null;
        // Searches each root in order and returns the first hit, or null if none; the array must
        // hold no null entries.
        for (int i = 0; i < objects.length; ++i) {
            found = objects[i].find(userId);
            if (found != null) {
                break;
            }
        }
        return found;
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so callers need no
     * checked-exception handling.
     */
    private static Class classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    /**
     * Lazily filled Class objects for the exact-class checks in getWorldData and the restyling
     * passes.
     */
    static Class worldClass;
    static Class lightClass;
    static Class appearanceClass;
    static Class polygonModeClass;
    static
    {
        final int[] genericUvOffset = { 10010, 10015, 10020, 10025, 10120, 10130, 10102, 10107, 10141 };
        final int[][] uvOffsetBySet = { { 6, 4, 0, 5, 27, 5, 2, 1, 7 }, { 14, 12, 8, 13, 27, 13, 10, 9, 15 }, { 22, 20, 16, 21, 27, 21, 18, 17, 23 } };
        // Class setup: empty caches, the three background path pairs, the overlay camera vectors
        // and the per-level file and ID tables.
        BoardScene.uvFrameIndex = 0;
        BoardScene.sceneImageCache = new Hashtable();
        BoardScene.frontImageCache = new Hashtable();
        BoardScene.backImageCache = new Hashtable();
        BoardScene.bgImageCache = new Hashtable();
        BoardScene.backgroundPaths = new String[] { "/res/bg1.png", "/res/bg2.png", "/res/bg3.png" };
        BoardScene.backgroundBackPaths = new String[] { "/res/bg1back.png", "/res/bg2back.png", "/res/bg3back.png" };
        BoardScene.fileImageCache = new Hashtable();
        cameraPosition = new float[] { 0.0f, -35.0f, -9.0f };
        cameraTarget = new float[] { 0.0f, 0.0f, 0.0f };
        cameraUp = new float[] { 0.0f, 1.0f, 0.0f };
        float[] cameraEye = { 0.0f, 1840.0f, 80.0f };
        float[] cameraCenter = { 0.0f, 1900.0f, 57.0f };
        float[] cameraUpVector = { 0.0f, 0.0f, 100.0f };
        sceneFiles = new String[] { "/res/HDScene1.m3g", "/res/HDScene2.m3g", "/res/HDScene3.m3g" };
        sceneRootIds = new int[] { 60, 65, 87 };
        levelMeshIds = new int[] { 62, 67, 88 };
        pinposerImages = new String[] { "/res/pinposer1.png", "/res/pinposer2.png", "/res/pinposer3.png" };
    }
}
