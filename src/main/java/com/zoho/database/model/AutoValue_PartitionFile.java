/*
 * Describes one storage file as an immutable value with seven properties: a logical name, a
 * physical file name, three long sizes (size, maxsize and fileGrowth), a file group and a storage
 * type. It comes with a builder. Object properties are checked for null in their setters. The
 * three long properties are tracked in a bit mask, because a primitive long has no unset state.
 * build demands all three bits plus every non-null object. equals, toString and hashCode cover all
 * seven fields, and hashCode hashes each long by folding its upper and lower halves together.
 */
package com.zoho.database.model;

final class AutoValue_PartitionFile extends PartitionFile {

    private final  String name;

    private final  String physicalFileName;

    /**
     * Primitive, so a built value always has a number here. Whether it was set on purpose is
     * checked only in the builder.
     */
    private final  long size;

    private final  long maxsize;

    private final  long fileGrowth;

    private final  String fileGroup;

    private final  com.zoho.database.model.PartitionFile.StorageType storageType;

    private AutoValue_PartitionFile(
            String name,
            String physicalFileName,
            long size,
            long maxsize,
            long fileGrowth,
            String fileGroup,
            com.zoho.database.model.PartitionFile.StorageType storageType) {
        this.name = name;
        this.physicalFileName = physicalFileName;
        this.size = size;
        this.maxsize = maxsize;
        this.fileGrowth = fileGrowth;
        this.fileGroup = fileGroup;
        this.storageType = storageType;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String physicalFileName() {
        return physicalFileName;
    }

    @Override
    public  long size() {
        return size;
    }

    @Override
    public  long maxsize() {
        return maxsize;
    }

    @Override
    public  long fileGrowth() {
        return fileGrowth;
    }

    @Override
    public String fileGroup() {
        return fileGroup;
    }

    @Override
    public com.zoho.database.model.PartitionFile.StorageType storageType() {
        return storageType;
    }

    @Override
    public String toString() {
        // Concatenation formats the longs in decimal, for example PartitionFile{name=f1,
        // physicalFileName=f1.dat, size=10, maxsize=100, fileGrowth=5, fileGroup=g,
        // storageType=...}.
        return "PartitionFile{"
                + "name=" + name + ", "
                + "physicalFileName=" + physicalFileName + ", "
                + "size=" + size + ", "
                + "maxsize=" + maxsize + ", "
                + "fileGrowth=" + fileGrowth + ", "
                + "fileGroup=" + fileGroup + ", "
                + "storageType=" + storageType
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PartitionFile) {
            PartitionFile that = (PartitionFile) o;
            // The three longs are compared by value with ==. The object fields use equals against
            // the other side's accessors.
            return (this.name.equals(that.name()))
                    && (this.physicalFileName.equals(that.physicalFileName()))
                    && (this.size == that.size())
                    && (this.maxsize == that.maxsize())
                    && (this.fileGrowth == that.fileGrowth())
                    && (this.fileGroup.equals(that.fileGroup()))
                    && (this.storageType.equals(that.storageType()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.name.hashCode();
        h$ *= 1000003;
        h$ ^= this.physicalFileName.hashCode();
        h$ *= 1000003;
        // Folds the upper 32 bits onto the lower 32, as Long.hashCode does. For example, size =
        // 4294967296 (2^32) gives 1 XOR 4294967296, which cast to int is 1, while size = 5 gives
        // 5.
        h$ ^= (int) ((this.size >>> 32) ^ this.size);
        h$ *= 1000003;
        h$ ^= (int) ((this.maxsize >>> 32) ^ this.maxsize);
        h$ *= 1000003;
        h$ ^= (int) ((this.fileGrowth >>> 32) ^ this.fileGrowth);
        h$ *= 1000003;
        h$ ^= this.fileGroup.hashCode();
        h$ *= 1000003;
        h$ ^= this.storageType.hashCode();
        return h$;
    }

    /**
     * Collects properties one at a time, and only build turns them into a PartitionFile. Getters
     * are offered only for name.
     */
    static final class Builder extends com.zoho.database.model.PartitionFile.Builder {
        private String name;
        private String physicalFileName;
        private long size;
        private long maxsize;
        private long fileGrowth;
        private String fileGroup;
        private com.zoho.database.model.PartitionFile.StorageType storageType;
        /**
         * Bits 1, 2 and 4 record that size, maxsize and fileGrowth were assigned. The value 7
         * means all three were.
         */
        private byte set$0;
        Builder() {
        }

        @Override
        public com.zoho.database.model.PartitionFile.Builder name(String name) {
            if (name == null) {
                throw new NullPointerException("Null name");
            }
            this.name = name;
            return this;
        }

        @Override
        public String name() {
            // Throws instead of returning null when name has not been set yet.
            if (this.name == null) {
                throw new IllegalStateException("Property \"name\" has not been set");
            }
            return this.name;
        }

        @Override
        public com.zoho.database.model.PartitionFile.Builder physicalFileName(String physicalFileName) {
            if (physicalFileName == null) {
                throw new NullPointerException("Null physicalFileName");
            }
            this.physicalFileName = physicalFileName;
            return this;
        }

        @Override
        public com.zoho.database.model.PartitionFile.Builder size(long size) {
            this.size = size;
            // The bit is set on every call, including one with 0. So an explicit zero counts as
            // set, while the untouched default 0 does not.
            set$0 |= (byte) 1;
            return this;
        }

        @Override
        public com.zoho.database.model.PartitionFile.Builder maxsize(long maxsize) {
            this.maxsize = maxsize;
            // Bit 2 is for maxsize, and it is set no matter what value is passed.
            set$0 |= (byte) 2;
            return this;
        }

        @Override
        public com.zoho.database.model.PartitionFile.Builder fileGrowth(long fileGrowth) {
            this.fileGrowth = fileGrowth;
            // Bit 4 is for fileGrowth. Calling all three long setters brings set$0 to 1 | 2 | 4 =
            // 7.
            set$0 |= (byte) 4;
            return this;
        }

        @Override
        public com.zoho.database.model.PartitionFile.Builder fileGroup(String fileGroup) {
            if (fileGroup == null) {
                throw new NullPointerException("Null fileGroup");
            }
            this.fileGroup = fileGroup;
            return this;
        }

        @Override
        public com.zoho.database.model.PartitionFile.Builder storageType(com.zoho.database.model.PartitionFile.StorageType storageType) {
            if (storageType == null) {
                throw new NullPointerException("Null storageType");
            }
            this.storageType = storageType;
            return this;
        }

        @Override
        public com.zoho.database.model.PartitionFile build() {
            // If size and fileGrowth were set but maxsize was not, set$0 is 1 | 4 = 5, not 7. The
            // build then fails with "Missing required properties: maxsize", plus any null object
            // properties in declaration order.
            if (!(this.set$0 == (byte) 7
                    && this.name != null
                    && this.physicalFileName != null
                    && this.fileGroup != null
                    && this.storageType != null)) {
                StringBuilder missing = new StringBuilder();
                if (this.name == null) {
                    missing.append(" name");
                }
                if (this.physicalFileName == null) {
                    missing.append(" physicalFileName");
                }
                // Each bit is tested on its own, so every unset long is named, not just the first
                // one found.
                if ((this.set$0 & (byte) 1) == 0) {
                    missing.append(" size");
                }
                if ((this.set$0 & (byte) 2) == 0) {
                    missing.append(" maxsize");
                }
                if ((this.set$0 & (byte) 4) == 0) {
                    missing.append(" fileGrowth");
                }
                if (this.fileGroup == null) {
                    missing.append(" fileGroup");
                }
                if (this.storageType == null) {
                    missing.append(" storageType");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The longs are passed by value. The strings and storage type are passed as references
            // to the objects given to the setters.
            return new AutoValue_PartitionFile(
                    this.name,
                    this.physicalFileName,
                    this.size,
                    this.maxsize,
                    this.fileGrowth,
                    this.fileGroup,
                    this.storageType);
        }
    }

}
