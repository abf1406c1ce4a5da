/*
 * Reads a whole file as UTF-8 text in one call, holding all of it in memory and passing I/O errors
 * to the caller.
 */
package crud.pro.orm.utls;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    //以UTF-8读取整个文本文件
    public static String readTxtFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
