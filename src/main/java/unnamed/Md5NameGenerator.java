package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class Md5NameGenerator extends Md5FileNameGenerator implements NameGenerator {
}
