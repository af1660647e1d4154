/*
 * Wraps a named record store for typed, sequential reads and writes of single records. Writes go
 * into an in-memory buffer, and save copies that buffer into an existing record. Reads come from a
 * record that open loads whole into memory. Each call opens and closes the store itself. The open
 * mode decides which stream exists, so write calls need open(name, -1) first and read calls need
 * open(name, rec) with rec above 0. Values must be read back in the order they were written.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordFile {
    private ByteArrayOutputStream bo = null;
    private DataOutputStream output = null;
    private DataInputStream ds = null;
    private String m_name = null;

    /**
     * A rec of -1 starts an empty write buffer, and a rec above 0 loads that record for reading.
     * Any other value only sets the name that save uses.
     */
    public final void open(String name, int rec) throws Exception {
        this.m_name = name;
        if (rec == -1) {
            this.bo = new ByteArrayOutputStream();
            this.output = new DataOutputStream(this.bo);
        } else if (rec > 0) {
            RecordStore rs = null;
            try {
                // The store is created if absent, but getRecord still throws for an id that was
                // never added, so the record must already exist, for example from createRecords.
                rs = RecordStore.openRecordStore(name, true);
                byte[] content = rs.getRecord(rec);
                this.ds = new DataInputStream(new ByteArrayInputStream(content));
            } catch (NullPointerException e) {
                throw e;
            } catch (InvalidRecordIDException e) {
                throw e;
            } finally {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            }
        }
    }

    /**
     * Only a rec above 0 does anything. If setRecord throws, the store is still closed and the
     * buffer is kept, so the same data can be saved again.
     */
    public final void save(int rec) throws Exception {
        if (rec > 0) {
            RecordStore rs;
            try {
                rs = RecordStore.openRecordStore(this.m_name, true);
            } catch (Exception e) {
                throw e;
            }
            byte[] content = this.bo.toByteArray();
            try {
                rs.setRecord(rec, content, 0, content.length);
            } finally {
                rs.closeRecordStore();
            }
            this.bo.close();
            this.output.close();
            this.bo = null;
            this.output = null;
            // Reopening in write mode leaves an empty buffer, so writes after a save form fresh
            // content rather than adding to what was just saved.
            this.open(this.m_name, -1);
        }
    }

    public final void close() throws Exception {
        if (this.ds != null) {
            this.ds.close();
            this.ds = null;
        }
        if (this.output != null) {
            this.output.close();
            this.output = null;
        }
        if (this.bo != null) {
            this.bo.close();
            this.bo = null;
        }
    }

    /**
     * writeUTF stores a two-byte length followed by modified UTF-8, which readString reads back
     * with readUTF.
     */
    public final void writeString(String value) throws Exception {
        try {
            this.output.writeUTF(value);
        } catch (Exception e) {
            throw e;
        }
    }

    public final void writeInt(int i) throws Exception {
        try {
            this.output.writeInt(i);
        } catch (Exception e) {
            throw e;
        }
    }

    public final void writeByte(byte i) throws Exception {
        try {
            this.output.writeByte(i);
        } catch (Exception e) {
            throw e;
        }
    }

    public final void writeBoolean(boolean b) throws Exception {
        try {
            this.output.writeBoolean(b);
        } catch (Exception e) {
            throw e;
        }
    }

    public final int readInt() throws Exception {
        int i = 0;
        try {
            i = this.ds.readInt();
        } catch (Exception e) {
            throw e;
        }
        return i;
    }

    public final byte readByte() throws Exception {
        byte i = 0;
        try {
            i = this.ds.readByte();
        }
        catch (Exception e) {
            throw e;
        }
        return i;
    }

    public final boolean readBoolean() throws Exception {
        boolean b = false;
        try {
            b = this.ds.readBoolean();
        } catch (Exception e) {
            throw e;
        }
        return b;
    }

    public final String readString() throws Exception {
        String s = null;
        try {
            s = this.ds.readUTF();
            return s;
        }
        catch (Exception e) {
            throw e;
        }
    }

    // Returns true when the record store cannot be opened without creating it.
    public final boolean isMissing(String name) {
        RecordStore rs = null;
        boolean missing = false;
        try {
            // Opening without create makes an absent store throw a RecordStoreException, which
            // sets missing; any other such error also counts as missing.
            rs = RecordStore.openRecordStore(name, false);
            missing = false;
        } catch (RecordStoreException e) {
            missing = true;
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e2) {
            }
        }
        return missing;
    }

    /**
     * New records are empty, and on a fresh store they get ids 1 to count, which open and save
     * then address. Errors are printed rather than thrown, so records added before a failure
     * remain.
     */
    public final void createRecords(String name, int count) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            for (int k = 0; k < count; ++k) {
                rs.addRecord(null, 0, 0);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
