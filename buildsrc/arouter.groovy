// ARouter's route registration on the JVM (run in `process-classes`): does what ARouter's Gradle
// auto-register plugin does. In the class path's copy of arouter-api, LogisticsCenter.loadRouterMap()
// gets `register("<class>")` before each return for every generated Root, Providers and Interceptors
// class, so ARouter.init skips its dex scan (which finds nothing off a device).
import org.objectweb.asm.*
import org.objectweb.asm.tree.*
import java.util.zip.*

def target = new File(project.build.directory)
def dir = new File(target, 'aars/com.alibaba__arouter-api')
def original = new File(dir, 'classes.jar')
def prefix = 'com/alibaba/android/arouter/routes/ARouter$$'
def names = [] as SortedSet
def collect = { String path -> if (path.startsWith(prefix) && path.endsWith('.class') && (path.contains('$$Root$$') || path.contains('$$Providers$$') || path.contains('$$Interceptors$$'))) names << path[0..-7].replace('/', '.') }
def classes = new File(project.build.outputDirectory)
if (classes.isDirectory()) classes.eachFileRecurse { f -> collect(classes.toPath().relativize(f.toPath()).toString().replace(File.separator, '/')) }
new ZipFile(original).withCloseable { zip ->
    zip.entries().each { collect(it.name) }
    new ZipOutputStream(new FileOutputStream(new File(dir, 'classes-registered.tmp'))).withCloseable { out ->
        zip.entries().each { e ->
            if (e.isDirectory()) return
            def bytes = zip.getInputStream(e).bytes
            if (e.name == 'com/alibaba/android/arouter/core/LogisticsCenter.class') {
                def node = new ClassNode()
                new ClassReader(bytes).accept(node, 0)
                def method = node.methods.find { it.name == 'loadRouterMap' }
                method.instructions.toArray().findAll { it.opcode == Opcodes.RETURN }.each { ret ->
                    def calls = new InsnList()
                    names.each {
                        calls.add(new LdcInsnNode(it))
                        calls.add(new MethodInsnNode(Opcodes.INVOKESTATIC, 'com/alibaba/android/arouter/core/LogisticsCenter', 'register', '(Ljava/lang/String;)V', false))
                    }
                    method.instructions.insertBefore(ret, calls)
                }
                def writer = new ClassWriter(ClassWriter.COMPUTE_MAXS)
                node.accept(writer)
                bytes = writer.toByteArray()
            }
            out.putNextEntry(new ZipEntry(e.name))
            out.write(bytes)
            out.closeEntry()
        }
    }
}
java.nio.file.Files.move(new File(dir, 'classes-registered.tmp').toPath(), new File(dir, 'classes-registered.jar').toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING)
log.info("ARouter: registered ${names.size()} route classes")
