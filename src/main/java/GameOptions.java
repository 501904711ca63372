/*
 * Holds player options, best times, grand-prix standings and a resumable grand-prix backup,
 * persisting them as one record in the RMS store "Options". The constructor sets defaults, opens
 * or creates the store and, if a record exists, overlays it through load; save serialises
 * everything with pack into that record. pack and load must write and read the same fields in the
 * same order, since the record carries no field tags. Standings and difficulty are static and
 * shared, while makeBackup and restoreBackup copy grand-prix state to and from the save_ and
 * backup fields.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class GameOptions
{
    public static final int RACER_COUNT = 5;
    public static final int CUP_COUNT = 3;
    public static final int MAX_RECORDS = 10;
    public static final int RANKING_COUNT = 3;
    /**
     * One entry per cup, matching CUP_COUNT.
     */
    public static final int[] CUP_LAPS;
    public static final int[] CUP_LENGTHS;
    public boolean autoBrake;
    public boolean autoAccel;
    public static boolean soundEnabled;
    public long[] trackBestTime;
    public int gpTotalTime;
    public int[] bestGameRanking;
    public int selectedCup;
    public int gameMode;
    static int difficulty;
    public int gpTime;
    public int[] IDPrayers;
    public static int[] RaceRunking;
    /**
     * Five rows of two ints, copied pairwise by makeBackup and restoreBackup.
     */
    public static int[][] GPRunking;
    boolean hasBackup;
    public int backupGpTime;
    public int[] save_IDPrayers;
    public int[][] save_GPRunking;
    public int backupDifficulty;
    public int backupCup;
    private RecordStore recordStore;
    static GameOptions instance;
    
    static {
        CUP_LAPS = new int[] { 2, 2, 2 };
        CUP_LENGTHS = new int[] { 4242, 4005, 4933 };
        GameOptions.soundEnabled = true;
        GameOptions.difficulty = 0;
        GameOptions.RaceRunking = new int[5];
        GameOptions.GPRunking = new int[5][2];
        GameOptions.instance = null;
    }
    
    /**
     * n is in hundredths of a second, shown as m:ss:hh with the last two parts zero-padded; e.g.
     * 6543 gives 1:05:43 and 24000 gives 4:00:00.
     */
    public static final String formatTime(final long n) {
        final long minutes = n / 60L / 100L;
        final long seconds = n % 6000L / 100L;
        final long hundredths = n % 100L;
        return new StringBuffer().append(minutes).append(":").append((seconds <= 9L) ? "0" : "").append(seconds).append(":").append((hundredths <= 9L) ? "0" : "").append(hundredths).toString();
    }
    
    /**
     * backupDifficulty is restored into difficulty and backupCup into selectedCup, mirroring
     * makeBackup.
     */
    public boolean restoreBackup() {
        // Without a backup nothing changes. hasBackup stays set after a restore, so the same
        // backup can be restored again; gameMode is set to 2.
        if (this.hasBackup) {
            this.gpTime = this.backupGpTime;
            for (int i = 0; i < 5; ++i) {
                this.IDPrayers[i] = this.save_IDPrayers[i];
            }
            for (int j = 0; j < 5; ++j) {
                GameOptions.GPRunking[j][0] = this.save_GPRunking[j][0];
                GameOptions.GPRunking[j][1] = this.save_GPRunking[j][1];
            }
            GameOptions.difficulty = this.backupDifficulty;
            this.selectedCup = this.backupCup;
            this.gameMode = 2;
        }
        return this.hasBackup;
    }
    
    /**
     * Snapshots grand-prix state, sets hasBackup and persists at once; the result is save's, so
     * false when there is no store or writing fails.
     */
    public boolean makeBackup() {
        this.backupGpTime = this.gpTime;
        for (int i = 0; i < 5; ++i) {
            this.save_IDPrayers[i] = this.IDPrayers[i];
        }
        for (int j = 0; j < 5; ++j) {
            this.save_GPRunking[j][0] = GameOptions.GPRunking[j][0];
            this.save_GPRunking[j][1] = GameOptions.GPRunking[j][1];
        }
        this.backupDifficulty = GameOptions.difficulty;
        this.backupCup = this.selectedCup;
        this.hasBackup = true;
        return this.save();
    }
    
    /**
     * Reads fields in exactly pack's order. Any exception, such as running out of data, is
     * swallowed: fields read before it keep stored values and the rest keep their defaults.
     */
    private void load(final byte[] array) {
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
            this.autoBrake = dataInputStream.readBoolean();
            this.autoAccel = dataInputStream.readBoolean();
            GameOptions.soundEnabled = dataInputStream.readBoolean();
            for (int i = 0; i < 3; ++i) {
                this.trackBestTime[i] = dataInputStream.readLong();
            }
            this.IDPrayers[0] = dataInputStream.readInt();
            this.selectedCup = dataInputStream.readInt();
            GameOptions.difficulty = dataInputStream.readInt();
            // The name count comes from the language table, so the record layout depends on its
            // length; a stored length of zero keeps the current name.
            for (int j = 0; j < RacingMidlet.lang.bestGamePlayers.length; ++j) {
                final int length = dataInputStream.readInt();
                if (length > 0) {
                    RacingMidlet.lang.bestGamePlayers[j] = "";
                    for (int k = 0; k < length; ++k) {
                        // Rebuilt one char at a time, matching writeChars in pack.
                        RacingMidlet.lang.bestGamePlayers[j] += dataInputStream.readChar();
                    }
                }
            }
            for (int l = 0; l < this.bestGameRanking.length; ++l) {
                this.bestGameRanking[l] = dataInputStream.readInt();
            }
            this.hasBackup = dataInputStream.readBoolean();
            this.backupGpTime = dataInputStream.readInt();
            for (int n2 = 0; n2 < 5; ++n2) {
                this.save_IDPrayers[n2] = dataInputStream.readInt();
            }
            for (int n3 = 0; n3 < 5; ++n3) {
                this.save_GPRunking[n3][0] = dataInputStream.readInt();
                this.save_GPRunking[n3][1] = dataInputStream.readInt();
            }
            this.backupDifficulty = dataInputStream.readInt();
            this.backupCup = dataInputStream.readInt();
            dataInputStream.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Serialises the state for save; returns null if writing throws.
     */
    private byte[] pack() {
        byte[] byteArray = null;
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(out);
            dataOutputStream.writeBoolean(this.autoBrake);
            dataOutputStream.writeBoolean(this.autoAccel);
            dataOutputStream.writeBoolean(GameOptions.soundEnabled);
            for (int i = 0; i < 3; ++i) {
                dataOutputStream.writeLong(this.trackBestTime[i]);
            }
            dataOutputStream.writeInt(this.IDPrayers[0]);
            // A cup above 2 is reset to 0 in the field itself before being written.
            if (this.selectedCup > 2) {
                this.selectedCup = 0;
            }
            dataOutputStream.writeInt(this.selectedCup);
            dataOutputStream.writeInt(GameOptions.difficulty);
            for (int j = 0; j < RacingMidlet.lang.bestGamePlayers.length; ++j) {
                // Length prefix in chars, then two bytes per char via writeChars.
                dataOutputStream.writeInt(RacingMidlet.lang.bestGamePlayers[j].length());
                dataOutputStream.writeChars(RacingMidlet.lang.bestGamePlayers[j]);
            }
            for (int k = 0; k < this.bestGameRanking.length; ++k) {
                dataOutputStream.writeInt(this.bestGameRanking[k]);
            }
            dataOutputStream.writeBoolean(this.hasBackup);
            dataOutputStream.writeInt(this.backupGpTime);
            for (int n = 0; n < 5; ++n) {
                dataOutputStream.writeInt(this.save_IDPrayers[n]);
            }
            for (int l = 0; l < 5; ++l) {
                dataOutputStream.writeInt(this.save_GPRunking[l][0]);
                dataOutputStream.writeInt(this.save_GPRunking[l][1]);
            }
            dataOutputStream.writeInt(this.backupDifficulty);
            dataOutputStream.writeInt(this.backupCup);
            byteArray = out.toByteArray();
            dataOutputStream.close();
        }
        catch (Exception ex) {}
        return byteArray;
    }
    
    /**
     * Defaults come first, so a missing or unreadable record leaves them in place: best times of
     * 24000 and rankings of 180000, 186000 and 192000. If opening the store throws, recordStore
     * stays null and save returns false.
     */
    public GameOptions() {
        this.autoBrake = true;
        this.autoAccel = true;
        this.gpTotalTime = 0;
        this.selectedCup = 0;
        this.gameMode = 0;
        this.gpTime = 0;
        this.IDPrayers = new int[5];
        this.hasBackup = false;
        this.save_IDPrayers = new int[5];
        this.save_GPRunking = new int[5][2];
        this.recordStore = null;
        this.bestGameRanking = new int[] { 180000, 186000, 192000 };
        this.trackBestTime = new long[] { 24000L, 24000L, 24000L };
        try {
            if ((this.recordStore = RecordStore.openRecordStore("Options", true)) != null && this.recordStore.getNumRecords() > 0) {
                this.load(this.recordStore.getRecord(1));
            }
        }
        catch (Exception ex) {}
    }
    
    public boolean save() {
        if (this.recordStore != null) {
            final byte[] pack = this.pack();
            try {
                // In a new store the first added record gets id 1, which later saves overwrite; a
                // null from pack throws here and yields false.
                if (this.recordStore.getNumRecords() == 0) {
                    this.recordStore.addRecord(pack, 0, pack.length);
                }
                else {
                    this.recordStore.setRecord(1, pack, 0, pack.length);
                }
                return true;
            }
            catch (Exception ex) {
                return false;
            }
        }
        return false;
    }
    
    public void close() {
        if (this.recordStore != null) {
            try {
                this.recordStore.closeRecordStore();
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Returns the static field, which this class initialises to null and never sets.
     */
    public static GameOptions getInstance() {
        return GameOptions.instance;
    }
}
