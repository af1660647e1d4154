import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Writes the game's placeholder resources into src/main/resources. Run from the project root:
 * java tools/MakeData.java
 * Every image is one flat colour, a different one for each file, as large as the regions the code
 * cuts from it. The tracks are empty files.
 */
public class MakeData {
    static final File OUT = new File("src/main/resources");

    public static void main(String[] args) throws IOException {
        OUT.mkdirs();
        image("num.png", 60, 8, 0xF0F0F0);
        image("bks.png", 41, 10, 0xF0C020);
        image("head.png", 26, 52, 0xE08060);
        image("item.png", 16, 115, 0xA06030);
        image("map.png", 64, 128, 0x406040);
        image("logo.png", 64, 32, 0x3070D0);
        image("heading.png", 100, 30, 0xD03030);
        image("titlebird.png", 128, 128, 0x203060);
        for (String track : new String[] {"title.ott", "battle.ott", "fail.ott"}) {
            new File(OUT, track).createNewFile();
        }
    }

    static void image(String name, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageIO.write(image, "png", new File(OUT, name));
    }
}
