package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Names the disk cache's files, Universal Image Loader's FileNameGenerator.
 */
public interface NameGenerator extends FileNameGenerator {
}
