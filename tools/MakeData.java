import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the game's resources into src/main/resources. Run from the project root:
 * java tools/MakeData.java
 * Every image is one flat colour, a different one for each file, as large as the regions the code
 * cuts from it. The tracks are empty files. The maps, stages and sprites are written in the
 * formats that GameCanvas.loadMap, GameCanvas.loadStage and SpriteData.loadAnimations read.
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
        image("hero0.png", 16, 16, 0xF080C0);
        image("hero1.png", 16, 16, 0x40C0F0);
        image("enemy3.png", 16, 16, 0xC02020);
        image("arrow.png", 8, 8, 0xFFFFFF);
        image("dart.png", 24, 12, 0xFFFF40);
        for (String track : new String[] {"title.ott", "battle.ott", "fail.ott"}) {
            new File(OUT, track).createNewFile();
        }
        // Heroes and the enemy: stand, step, push, throw and hurt, each facing up, down, left
        // and right. A step and a push move 16 px in four frames.
        for (String name : new String[] {"hero0", "hero1", "enemy3"}) {
            sprite(name, 16, 16, -7, -11, new int[][] {{1, 0}, {4, 4}, {4, 4}, {2, 0}, {3, 0}});
        }
        // The arrow flies 4 px a frame and loops; the dart flies 4 px a frame, 16 px a cycle.
        sprite("arrow", 8, 8, -3, -7, new int[][] {{2, 4}});
        sprite("dart", 8, 8, -3, 5, new int[][] {{4, 4}});
        stageOne();
        for (int stage = 2; stage <= 7; stage++) {
            smallStage(stage);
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

    /**
     * One image with one cell; each group {frames, px per frame} gives four motions, one for each
     * direction (0 up, 1 down, 2 left, 3 right). A part is drawn at (px, py) from the position.
     */
    static void sprite(String name, int w, int h, int px, int py, int[][] groups) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeByte(0);
        out.writeUTF(name + ".png");
        out.writeByte(1);
        out.write(new byte[] {0, 0, (byte) w, (byte) h});
        out.writeByte(groups.length * 4);
        int[][] dirs = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        for (int[] group : groups) {
            for (int[] dir : dirs) {
                out.writeByte(group[0] + 1);
                out.writeByte(0);
                out.writeByte(0);
                for (int f = 1; f <= group[0]; f++) {
                    int x = dir[0] * group[1] * f, y = dir[1] * group[1] * f;
                    out.write(new byte[] {(byte) x, (byte) y, (byte) w, (byte) h, (byte) x, (byte) y});
                    out.writeByte(1);
                    out.write(new byte[] {0, 0, (byte) px, (byte) py, 0});
                }
            }
        }
        write(name + ".bin", bytes.toByteArray());
    }

    static void write(String name, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
            out.write(data);
        }
    }

    /** A map: width, height, a non-zero flag, then the tiles row by row. */
    static void map(int stage, String[] rows) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(rows[0].length());
        bytes.write(rows.length);
        bytes.write(1);
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                bytes.write(c == '#' ? 1 : c == 'D' ? 25 : c == 'S' ? 31 : 2);
            }
        }
        write("map" + stage + ".bin", bytes.toByteArray());
    }

    /**
     * A stage file. Its typed lists are all identities 0..63 but for list 2 (dialog texts) and
     * list 19 (messages), so every value in a record or table row is stored as itself.
     */
    static final class Stage {
        final List<int[]>[] blocks = newLists(6);
        final List<int[]>[] tables = newLists(16);
        final List<String> dialogs = new ArrayList<>(), messages = new ArrayList<>();
        final List<int[]> scripts = new ArrayList<>();
        static final int[] TABLE_COLUMNS = {3, 3, 2, 2, 5, 0, 7, 2, 2, 2, 1, 0, 0, 0, 4, 1};

        @SuppressWarnings("unchecked")
        static List<int[]>[] newLists(int n) {
            List<int[]>[] lists = new List[n];
            for (int i = 0; i < n; i++) {
                lists[i] = new ArrayList<>();
            }
            return lists;
        }

        /** A trigger record: column, row, active flag, kind, code. Returns its index. */
        int record(int block, int... fields) {
            blocks[block].add(fields);
            return blocks[block].size() - 1;
        }

        /** A table row. Returns its index, the cell that a script step names. */
        int row(int table, int... values) {
            tables[table].add(values);
            return tables[table].size() - 1;
        }

        int dialog(int portrait, String text) {
            dialogs.add(text);
            return row(7, portrait, dialogs.size() - 1);
        }

        int message(String text) {
            messages.add(text);
            return row(15, messages.size() - 1);
        }

        /** A script for a record: pairs of action and cell. */
        void script(int block, int record, int... steps) {
            int[] s = new int[steps.length + 2];
            s[0] = block;
            s[1] = record;
            System.arraycopy(steps, 0, s, 2, steps.length);
            scripts.add(s);
        }

        void write(int stage) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(23);
            for (int list = 0; list < 23; list++) {
                List<String> texts = list == 2 ? dialogs : list == 19 ? messages : null;
                out.writeByte(texts == null ? 0 : 1);
                if (texts == null) {
                    out.writeByte(64);
                    for (int v = 0; v < 64; v++) {
                        out.writeByte(v);
                    }
                } else {
                    out.writeByte(texts.size());
                    for (String text : texts) {
                        out.writeUTF(text);
                    }
                }
            }
            out.writeByte(blocks.length);
            for (List<int[]> block : blocks) {
                out.writeByte(5);
                out.write(new byte[] {10, 10, 10, 10, 10});
                out.writeByte(block.size());
                for (int[] fields : block) {
                    for (int f : fields) {
                        out.writeByte(f);
                    }
                }
            }
            out.writeByte(tables.length);
            for (int t = 0; t < tables.length; t++) {
                out.writeByte(TABLE_COLUMNS[t]);
                for (int c = 0; c < TABLE_COLUMNS[t]; c++) {
                    out.writeByte(10);
                }
                out.writeByte(tables[t].size());
                for (int[] values : tables[t]) {
                    for (int v : values) {
                        out.writeByte(v);
                    }
                }
            }
            out.writeByte(scripts.size());
            for (int[] s : scripts) {
                out.writeByte(s[0]);
                out.writeByte(s[1]);
                out.writeByte((s.length - 2) / 2);
                for (int i = 2; i < s.length; i++) {
                    out.writeByte(s[i]);
                }
            }
            MakeData.write("stage" + stage + ".bin", bytes.toByteArray());
        }
    }

    // Actions of a script step, as GameCanvas.runScript numbers them.
    static final int WRITE_FLAG = 0, WRITE_TILE = 1, KNOCK_BACK = 2, COUNT = 3, ADD_PROP = 4, SPAWN = 6,
            DIALOG = 7, CENTRE = 8, SCROLL = 9, TRANSITION = 10, NEXT_STAGE = 12, TURN = 14, MESSAGE = 15;
    // Tables of a stage file, as GameCanvas.loadStage numbers them.
    static final int FLAGS = 0, TILES = 1, KNOCKS = 2, COUNTS = 3, PROPS = 4, ACTORS = 6, CENTRES = 8,
            SCROLLS = 9, TRANSITIONS = 10, TURNS = 14;

    /**
     * Stage 1: a west room with the heroes, three chests, a block and its plate, a trap, a save
     * point and a locked door; an east room behind a wall that the plate opens, with a chasing
     * enemy; a south corridor behind the door with a walker, an arrow trap and the exit.
     */
    static void stageOne() throws IOException {
        map(1, new String[] {
            "################",
            "#.....#........#",
            "#.....#........#",
            "#.....#........#",
            "#.....#........#",
            "#.....#........#",
            "#....S#........#",
            "##D#############",
            "#..............#",
            "#..............#",
            "#..............#",
            "################"});
        Stage s = new Stage();
        int plate = s.record(0, 3, 5, 1, 2, 0);
        int plateOff = s.record(1, 3, 5, 1, plate, 0);
        int near = s.record(2, 7, 3, 1, 0, 0);
        int trap = s.record(2, 1, 6, 1, 0, 0);
        int exit = s.record(2, 14, 8, 1, 0, 0);
        int counter = s.record(3, 0, 2, 1, 0, 0);
        s.record(4, 0, 0, 0, 0, 0);
        int door = s.record(5, 2, 6, 1, 1, 5);

        int black = s.row(TRANSITIONS, 0), fadeIn = s.row(TRANSITIONS, 1), fadeOut = s.row(TRANSITIONS, 2),
                shake = s.row(TRANSITIONS, 4), settle = s.row(TRANSITIONS, 3);
        s.script(4, 0, TRANSITION, black,
                SPAWN, s.row(ACTORS, 0, 2, 2, 1, 0, 0, 0),
                SPAWN, s.row(ACTORS, 1, 4, 2, 1, 0, 0, 0),
                SPAWN, s.row(ACTORS, 3, 10, 3, 2, 0, 3, 3),
                SPAWN, s.row(ACTORS, 4, 3, 9, 3, 2, 0, 0),
                SPAWN, s.row(ACTORS, 41, 1, 10, 3, 0, 0, 0),
                ADD_PROP, s.row(PROPS, 1, 1, 3, 4, 0),
                ADD_PROP, s.row(PROPS, 2, 2, 2, 1, 1),
                ADD_PROP, s.row(PROPS, 3, 2, 4, 1, 2),
                ADD_PROP, s.row(PROPS, 4, 2, 5, 2, 3),
                TRANSITION, fadeIn,
                DIALOG, s.dialog(0, "天慧：这里就是地下神殿了，朱雀神器就在深处。"));
        int count = s.row(COUNTS, counter, 1);
        s.script(0, plate, WRITE_TILE, s.row(TILES, 6, 3, 2), WRITE_FLAG, s.row(FLAGS, 0, plate, 0),
                COUNT, count, MESSAGE, s.message("石门打开了！"));
        s.script(1, plateOff, MESSAGE, s.message("机关复位了。"));
        s.script(2, near, WRITE_FLAG, s.row(FLAGS, 2, near, 0), COUNT, count,
                CENTRE, s.row(CENTRES, 10, 3),
                DIALOG, s.dialog(1, "古昊天：公主小心，前面有守护神殿的妖怪，我的飞镖可以对付它。"),
                SCROLL, s.row(SCROLLS, 7, 3));
        s.script(2, trap, KNOCK_BACK, s.row(KNOCKS, 1, 6), TRANSITION, shake, TRANSITION, settle,
                MESSAGE, s.message("好痛！"));
        s.script(2, exit, TRANSITION, fadeOut, NEXT_STAGE, 0);
        s.script(3, counter, WRITE_FLAG, s.row(FLAGS, 3, counter, 0), ADD_PROP, s.row(PROPS, 5, 2, 8, 1, 1),
                TURN, s.row(TURNS, 3, 0, 1, 1), MESSAGE, s.message("一个宝箱出现了！"));
        s.script(5, door, WRITE_TILE, s.row(TILES, 2, 7, 2), WRITE_FLAG, s.row(FLAGS, 5, door, 0),
                MESSAGE, s.message("门打开了！"));
        s.write(1);
    }

    /** Stages 2 to 7: a small room, hero 0, and a trigger one step to the right that ends it. */
    static void smallStage(int stage) throws IOException {
        map(stage, new String[] {"######", "#....#", "#....#", "######"});
        Stage s = new Stage();
        int next = s.record(2, 2, 1, 1, 0, 0);
        s.record(4, 0, 0, 0, 0, 0);
        s.script(4, 0, SPAWN, s.row(ACTORS, 0, 1, 1, 3, 0, 0, 0));
        s.script(2, next, NEXT_STAGE, 0);
        s.write(stage);
    }
}
