import javax.microedition.lcdui.Image;

// The bowlers' icons beside the aim cursor (ScreenRenderer.drawMarker): one a bowler, loaded when first drawn.
final class BowlerIcons {
    private Image[] icons = new Image[6];

    final Image getIcon(int index) {
        if (icons[index] == null) {
            try {
                icons[index] = Image.createImage("/res/icon" + index + ".png");
            } catch (Exception ex) {}
        }
        return icons[index];
    }
}
