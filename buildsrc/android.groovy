// Android build steps for Maven (run in `initialize`):
// 1. copies src/main/java less the pom's exclusion list into target/included-src, adds stubs/;
// 2. unpacks every AAR (jetified where it is built on the support library) and puts its classes.jar
//    on the class path; fixes the things in aapt2-built resources that Debian's aapt 10 refuses;
// 3. jetifies arouter-compiler for kapt and relocates the synthetic-view compiler plugin;
// 4. runs aapt over src/main/res and the libraries' res: resources.ap_, R of the app's packages,
//    and a small R for each library from its R.txt with the final values;
// 5. writes Robolectric's test_config.properties.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import groovy.ant.AntBuilder
import groovy.xml.XmlSlurper
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def fail = { String msg -> throw new IllegalStateException(msg) }
def base = project.basedir
def target = new File(project.build.directory)
def ant = new AntBuilder()

// 1. Sources
def included = new File(target, 'included-src')
ant.delete(dir: included, quiet: true)
def excluded = project.properties['android.excluded'].split(/\s+/).findAll { it }
ant.copy(todir: included) {
    fileset(dir: new File(base, 'src/main/java')) { excluded.each { exclude(name: it) } }
}
excluded.each { if (!new File(base, "src/main/java/$it").exists()) fail("excluded file not found: $it") }
def stubs = new File(base, 'stubs')
// stubs/<name>/ sources go with the app; stubs/host-<name>/ (stand-ins of the host: device, server)
// go with the tests; stubs/native/ is C, built by gcc.
if (stubs.isDirectory()) {
    stubs.eachDir {
        if (it.name == 'native') return
        if (it.name.startsWith('host-')) project.addTestCompileSourceRoot(it.path) else project.addCompileSourceRoot(it.path)
    }
}

// 2. AARs
def jetify = { File input, File output ->
    output.parentFile.mkdirs()
    def config = com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig()
    def processor = com.android.tools.build.jetifier.processor.Processor.getField("Companion").get(null).createProcessor3(config, false, false, true, false, false, (String) null)
    processor.transform2([new com.android.tools.build.jetifier.processor.FileMapping(input, output)] as Set, true, false)
}
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.extension = 'jar'
def aarDirs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}__${a.artifactId}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) {
        def src = a.file
        if (a.groupId in ['com.alibaba', 'com.trello.rxlifecycle2', 'io.github.scwang90']) {
            src = new File(target, "jetified/${a.artifactId}.aar")
            jetify(a.file, src)
        }
        ant.unzip(src: src, dest: dir)
        def values = new File(dir, 'res')
        if (values.isDirectory()) values.eachFileRecurse { f ->
            // aapt 10 takes no forward @id references in layouts (aapt2 does): declare them there.
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('layout')) {
                def text = f.getText('UTF-8')
                if (text.contains('="@id/')) f.setText(text.replace('="@id/', '="@+id/'), 'UTF-8')
            }
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                def text = f.getText('UTF-8')
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                fixed = fixed.replaceAll(/<attr\b[^>]*name="android:[^"]*"[^>]*>/) { String tag -> tag.replaceAll(/\s+format="[^"]*"/, '') }
                if (fixed != text) f.setText(fixed, 'UTF-8')
            }
        }
    }
    def classes = new File(dir, 'classes.jar')
    if (a.artifactId == 'arouter-api') {
        // The ARouter route registration (buildsrc/arouter.groovy) rewrites this copy after compile.
        def registered = new File(dir, 'classes-registered.jar')
        ant.copy(file: classes, tofile: registered, overwrite: true)
        classes = registered
    }
    a.file = classes
    a.artifactHandler = jarHandler
    aarDirs << dir
}

// 3. Compiler tools
def tools = new File(target, 'tools')
def arouterCompiler = new File(tools, 'arouter-compiler-jetified.jar')
if (!arouterCompiler.exists()) jetify(new File(tools, 'arouter-compiler.jar'), arouterCompiler)
def kae = new File(tools, 'kotlin-android-extensions-relocated.jar')
if (!kae.exists()) {
    def remapper = new Remapper() {
        @Override String map(String key) { key.startsWith('org/jetbrains/kotlin/com/intellij/') ? key.substring('org/jetbrains/kotlin/'.length()) : null }
    }
    new ZipFile(new File(tools, 'kotlin-android-extensions.jar')).withCloseable { zip ->
        new ZipOutputStream(new FileOutputStream(kae)).withCloseable { out ->
            zip.entries().each { e ->
                if (e.isDirectory()) return
                def bytes = zip.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def writer = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0)
                    bytes = writer.toByteArray()
                }
                out.putNextEntry(new ZipEntry(e.name))
                out.write(bytes)
                out.closeEntry()
            }
        }
    }
}

// 4. aapt
def rDir = new File(target, 'generated-sources/r')
ant.delete(dir: rDir, quiet: true)
rDir.mkdirs()
def symbols = new File(target, 'r-symbols')
symbols.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path, '-S', new File(base, 'src/main/res').path]
def libs = aarDirs.findAll { new File(it, 'res').isDirectory() && new File(it, 'res').list().length > 0 }
libs.each { cmd += ['-S', new File(it, 'res').path] }
def assets = new File(base, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
cmd += ['-I', project.properties['framework.res'], '-F', new File(target, 'resources.ap_').path, '-J', rDir.path,
        '--output-text-symbols', symbols.path,
        '--extra-packages', 'com.dorritro.lib.core:com.dorritro.lib.ui:com.dorritro.lms.sdk:com.dorritro.module.battery:com.dorritro.module.user']
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) fail("aapt failed:\n$err")

// R.txt lines: "int[] styleable Name { 0x1, 0x2 }" or "int type name 0x7f010001"
def values = [:]
new File(symbols, 'R.txt').eachLine { line ->
    def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (m) values["${m[0][2]}/${m[0][3]}"] = [m[0][1], m[0][4]]
}
def written = ['com.dorritro.jumpsurge', 'com.dorritro.lib.core', 'com.dorritro.lib.ui', 'com.dorritro.lms.sdk',
               'com.dorritro.module.battery', 'com.dorritro.module.user'] as Set
aarDirs.each { dir ->
    def rTxt = new File(dir, 'R.txt')
    if (!rTxt.exists() || rTxt.length() == 0) return
    def pkg = new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    if (!written.add(pkg)) return
    def types = new TreeMap<String, List<String>>()
    rTxt.eachLine { line ->
        def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) /
        if (!m) return
        def v = values["${m[0][2]}/${m[0][3]}"]
        if (v == null) return
        def field = v[0] == 'int' ? "public static final int ${m[0][3]} = ${v[1]};" :
                "public static final int[] ${m[0][3]} = ${v[1]};"
        types.computeIfAbsent(m[0][2]) { [] } << field
    }
    def out = new File(rDir, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.withWriter('UTF-8') { w ->
        w << "package $pkg;\n\npublic final class R {\n"
        types.each { type, fields ->
            w << "    public static final class $type {\n"
            fields.each { w << "        $it\n" }
            w << "    }\n"
        }
        w << "}\n"
    }
}
project.addCompileSourceRoot(rDir.path)

// 5. Robolectric's binary resources
def testOut = new File(project.build.testOutputDirectory, 'com/android/tools')
testOut.mkdirs()
def props = new Properties()
props['android_merged_manifest'] = new File(base, 'src/main/AndroidManifest.xml').path
props['android_resource_apk'] = new File(target, 'resources.ap_').path
props['android_custom_package'] = 'com.dorritro.jumpsurge'
if (assets.isDirectory()) props['android_merged_assets'] = assets.path
new File(testOut, 'test_config.properties').withOutputStream { props.store(it, null) }
