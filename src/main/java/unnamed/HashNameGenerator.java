package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

public class HashNameGenerator extends HashCodeFileNameGenerator implements NameGenerator {
}
