/*
 * Builds CREATE FILE command APDUs through chained builders: a static factory picks the file kind
 * with its FID and access rule reference, setters record options and return the same builder, and
 * apdu() turns the collected values into an FCP with ApduEtsi.fcpEF or ApduEtsi.fcpDF before
 * wrapping it with ApduEtsi.CreateFile. The four EF kinds share option handling through FileEF,
 * while the link and DF builders keep their own smaller field sets. Setters may be called in any
 * order and repeated, and apdu() reads whatever is set at that moment, so unset options keep their
 * field defaults.
 */
package org.fenrovia.telecom.uicc;

import org.fenrovia.Binary;
import org.fenrovia.Ex;
import org.fenrovia.smartcard.CApdu;

public class CreateFile {

    public static FileTR TR(String fid, String arrRef) { return new FileTR(fid, arrRef); }
    public static FileLF LF(String fid, String arrRef) { return new FileLF(fid, arrRef); }
    public static FileCY CY(String fid, String arrRef) { return new FileCY(fid, arrRef); }
    public static FileBER BER(String fid, String arrRef) { return new FileBER(fid, arrRef); }
    public static FileLink Link(String fid, String arrRef) { return new FileLink(fid, arrRef); }
    public static FileDF DF(String fid, String arrRef) { return new FileDF(fid, arrRef); }

    /**
     * Holds options shared by the EF kinds; T is the concrete builder, so shared setters return it
     * and a chain can continue into kind-specific setters such as size() or recLen().
     */
    public static abstract class FileEF<T extends FileEF<T>> {
        final String fid;
        final String arrRef;

        int     sfi = 0;
        boolean isSfiFromFid = false;
        int     flags = 0;
        int     lcStatus = FCP.LC_ACTIVATED;
        String  pattern = "";
        int     patternTag = FCP.TAG_FILL_PATTERN;

        FileEF(String fid, String arrRef) {
            this.fid = fid; this.arrRef = arrRef;
        }

        /**
         * The unchecked cast holds only while each subclass passes itself as T, as FileTR, FileLF,
         * FileCY and FileBER do.
         */
        @SuppressWarnings("unchecked")
        private T self() { return (T) this; }

        public T sfi(int sfi) {
            this.sfi = sfi; this.isSfiFromFid = false;
            return self();
        }
        /**
         * Leaves any earlier sfi value in place, while sfi(int) clears this flag, so whichever of
         * the two runs last decides.
         */
        public T sfiFromFid() {
            this.isSfiFromFid = true;
            return self();
        }
        /**
         * Replaces every bit set so far, so call it before crcWithBody() and the other flag
         * setters, which only OR single bits into this value.
         */
        public T flags(int flags) {
            this.flags = flags;
            return self();
        }
        public T crcWithBody() {
            this.flags |= FCP.CRC_WITH_BODY;
            return self();
        }
        public T noIncrease() {
            this.flags |= FCP.NO_INCREASE;
            return self();
        }
        public T usableDeactivated() {
            this.flags |= FCP.USABLE_DEACTIVATED;
            return self();
        }
        public T highUpdate() {
            this.flags |= FCP.HIGH_UPDATE;
            return self();
        }
        public T notShareable() {
            this.flags |= FCP.NOT_SHAREABLE;
            return self();
        }
        public T internalEf() {
            this.flags |= FCP.INTERNAL_EF;
            return self();
        }
        public T lifeCycle(int lcStatus) {
            this.lcStatus = lcStatus;
            return self();
        }
        /**
         * fillPattern and repeatPattern share the pattern field, so whichever runs last decides
         * both the bytes and the tag.
         */
        public T fillPattern(String pattern) {
            this.pattern = pattern;
            this.patternTag = FCP.TAG_FILL_PATTERN;
            return self();
        }
        public T repeatPattern(String pattern) {
            this.pattern = pattern;
            this.patternTag = FCP.TAG_REPEAT_PATTERN;
            return self();
        }
    }

    public static class FileTR extends FileEF<FileTR> {

        int     size;

        FileTR(String fid, String arrRef) {
            super(fid, arrRef);
        }
        public FileTR size(int size) {
            this.size = size;
            return this;
        }
        /**
         * A transparent EF has no records, so recLen is 0; the empty string and the trailing 0 are
         * the slots that FileLink fills with its path and FileBER with its maximum size.
         */
        public CApdu apdu() {
            Binary fcp = ApduEtsi.fcpEF(
                    /*fileType*/FCP.FD_EF_TR, fid, sfi, isSfiFromFid, arrRef,
                    /*fileSize*/size, /*recLen*/0, flags, pattern, patternTag, "",  lcStatus, 0);
            return ApduEtsi.CreateFile(fcp);
        }
    }

    public static class FileLF extends FileEF<FileLF> {
        int     recLen;
        int     recCount;

        FileLF(String fid, String arrRef) {
            super(fid, arrRef);
        }
        public FileLF recLen(int recLen) {
            this.recLen = recLen;
            return this;
        }
        public FileLF recCount(int recCount) {
            this.recCount = recCount;
            return this;
        }
        /**
         * The file size is derived from the record layout: recLen 20 and recCount 10 give 200
         * bytes, and if either is never set the size stays 0.
         */
        public CApdu apdu() {
            Binary fcp = ApduEtsi.fcpEF(
                    /*fileType*/FCP.FD_EF_LF, fid, sfi, isSfiFromFid, arrRef,
                    /*fileSize*/recLen*recCount, /*recLen*/recLen, flags, pattern, patternTag, "",  lcStatus, 0);
            return ApduEtsi.CreateFile(fcp);
        }
    }

    public static class FileCY extends FileEF<FileCY> {
        int     recLen;
        int     recCount;

        FileCY(String fid, String arrRef) {
            super(fid, arrRef);
        }
        public FileCY recLen(int recLen) {
            this.recLen = recLen;
            return this;
        }
        public FileCY recCount(int recCount) {
            this.recCount = recCount;
            return this;
        }
        /**
         * Uses the same size rule as FileLF; only the file descriptor differs.
         */
        public CApdu apdu() {
            Binary fcp = ApduEtsi.fcpEF(
                    /*fileType*/FCP.FD_EF_CYCLIC, fid, sfi, isSfiFromFid, arrRef,
                    /*fileSize*/recLen*recCount, /*recLen*/recLen, flags, pattern, patternTag, "",  lcStatus, 0);
            return ApduEtsi.CreateFile(fcp);
        }
    }

    public static class FileBER extends FileEF<FileBER> {
        int     size;
        /**
         * Stays 0 unless set and goes in the last fcpEF argument, which the other EF kinds leave
         * at 0.
         */
        int     maxSize = 0;

        FileBER(String fid, String arrRef) {
            super(fid, arrRef);
        }
        public FileBER size(int size) {
            this.size = size;
            return this;
        }
        public FileBER maxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }
        public CApdu apdu() {
            Binary fcp = ApduEtsi.fcpEF(
                    /*fileType*/FCP.FD_EF_BER, fid, sfi, isSfiFromFid, arrRef,
                    /*fileSize*/size, /*recLen*/0, flags, pattern, patternTag, "",  lcStatus, maxSize);
            return ApduEtsi.CreateFile(fcp);
        }
    }

    /**
     * Does not extend FileEF, so flags, life cycle and patterns cannot be set here; apdu() fixes
     * them at 0, no pattern and activated.
     */
    public static class FileLink {
        final String fid;
        final String arrRef;

        int     sfi = 0;
        boolean isSfiFromFid = false;
        String  path = "";

        FileLink(String fid, String arrRef) {
            this.fid = fid; this.arrRef = arrRef;
        }
        public FileLink sfi(int sfi) {
            this.sfi = sfi; this.isSfiFromFid = false;
            return this;
        }
        public FileLink sfiFromFid() {
            this.isSfiFromFid = true;
            return this;
        }
        public FileLink path(String path) {
            this.path = path;
            return this;
        }

        public CApdu apdu() {
            Binary fcp = ApduEtsi.fcpEF(
                    /*fileType*/FCP.FD_EF_TR, fid, sfi, isSfiFromFid, arrRef,
                    /*fileSize*/0, /*recLen*/0, 0, "", FCP.TAG_FILL_PATTERN, path, FCP.LC_ACTIVATED,  0);

            return ApduEtsi.CreateFile(fcp);
        }
    }

    public static class FileDF {
        final String        fid;
        final String        arrRef;

        /**
         * The defaults are an empty AID, no key references and shareable; keyRefs must be filled
         * through pinStatus() before apdu().
         */
        Binary              aid = Binary.Bin();
        int[]               keyRefs = {};
        boolean             isShareable = true;

        FileDF(String fid, String arrRef) {
            this.fid = fid; this.arrRef = arrRef;
        }
        public FileDF aid(Binary aid) {
            this.aid = aid;
            return this;
        }
        public FileDF pinStatus(int... keyRefs) {
            this.keyRefs = keyRefs;
            return this;
        }
        public FileDF notShareable() {
            this.isShareable = false;
            return this;
        }

        public CApdu apdu() {
            // A DF with no key references fails this check, with its FID in the message, before
            // any FCP is built.
            Ex.MUST(keyRefs.length > 0, "DF "+ fid +": pinStatus() not set");

            Binary fcp = ApduEtsi.fcpDF(fid, aid, arrRef, PinStatus.build(keyRefs), isShareable);
            return ApduEtsi.CreateFile(fcp);
        }
    }
}
