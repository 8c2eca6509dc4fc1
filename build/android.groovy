// Android build steps that Maven has no plug-in for, run by gmavenplus in generate-sources:
// 1. unpacks each AAR dependency and puts its classes.jar (and libs/*.jar) on the compile and test class paths;
// 2. links src/main/res with the AARs' res through Debian's aapt against framework-res.apk, writing R.java for
//    the app and for every library package, and the resource apk that Robolectric loads (test_config.properties).
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

def target = new File(project.build.directory)

// The Parcelize compiler plug-in is published for the embeddable compiler (org.jetbrains.kotlin.com.intellij);
// kotlin-maven-plugin runs the plain one (com.intellij), so the plug-in's class names are mapped back.
def plugins = new File(target, 'kotlin-plugins')
plugins.listFiles()?.findAll { it.name.endsWith('.jar') && !it.name.startsWith('plain-') }?.each { jar ->
    def out = new File(plugins, 'plain-' + jar.name)
    if (out.exists()) return
    def remapper = new Remapper() {
        String map(String name) { name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring(21) : name }
    }
    new ZipFile(jar).withCloseable { z ->
        new ZipOutputStream(out.newOutputStream()).withCloseable { zos ->
            z.entries().each { e ->
                def bytes = z.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def cw = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0)
                    bytes = cw.toByteArray()
                }
                zos.putNextEntry(new ZipEntry(e.name))
                zos.write(bytes)
                zos.closeEntry()
            }
        }
    }
}
def aarRoot = new File(target, 'aar')
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
handler.extension = 'jar'
handler.language = 'java'

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dir, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> z.getInputStream(e).withCloseable { os << it } }
        }
    }
}

// aapt 1 reads res as AAPT2 writes it once a few things are put its way: no android:lStar (API 29's framework
// lacks it, androidx.core 1.7+), <item type="id"> for <id>, each android: attr once in a declare-styleable and
// without a format, and @+id/ where an id is named before the view that declares it.
def forAapt = { String xml ->
    def seen = null
    xml.readLines().findAll { !it.contains('android:lStar') }.collect { line ->
        if (line.contains('<declare-styleable')) seen = [] as Set
        def attr = (line =~ /^\s*<attr\b[^>]*name="(android:[^"]+)"[^>]*\/>/)
        if (seen != null && attr.find() && !seen.add(attr.group(1))) return null
        if (attr.matches()) line = line.replaceAll(/ format="[^"]*"/, '')
        line.replaceAll(/<id name=/, '<item type="id" name=').replaceAll(/="@id\//, '="@+id/')
    }.findAll { it != null }.join('\n')
}

def classesOnly = (project.properties['aar.classesOnly'] ?: '').split(',')*.trim()
def added = []
def resDirs = []
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) unzip(a.file, dir)
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
    jars.findAll { it.exists() }.eachWithIndex { jar, i ->
        def art = new DefaultArtifact(a.groupId, "${a.artifactId}-classes${i ?: ''}", a.version, a.scope, 'jar', null, handler)
        art.file = jar
        added << art
    }
    if (a.scope in ['compile', 'runtime', 'provided'] && !(a.groupId + ":" + a.artifactId in classesOnly)) {
        def res = new File(dir, 'res')
        if (res.list()) {
            def staged = new File(target, "aar-res/${dir.name}")
            if (!staged.exists()) {
                res.eachFileRecurse { f ->
                    if (f.file) {
                        def out = new File(staged, res.toPath().relativize(f.toPath()).toString())
                        out.parentFile.mkdirs()
                        if (f.name.endsWith('.xml')) out.text = forAapt(f.getText('UTF-8'))
                        else out.bytes = f.bytes
                    }
                }
            }
            resDirs << staged
        }
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)
        if (pkg.find()) packages << pkg.group(1)
    }
}
def all = new LinkedHashSet(project.artifacts)
all.addAll(added)
project.resolvedArtifacts = all

// aapt: R.java for the app and each library package, and the resource apk
def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', gen.path, '-F', apk.path]
def appRes = new File(project.basedir, 'src/main/res')
// aapt 1 knows no res/navigation: the graphs are staged as xml resources, and R gets a navigation class
// with their ids below.
def navigationDir = new File(appRes, 'navigation')
def graphs = navigationDir.exists() ? navigationDir.listFiles()*.name.collect { it - ~/\.xml$/ } : []
def stagedAppRes = appRes
if (graphs) {
    stagedAppRes = new File(target, 'app-res')
    stagedAppRes.deleteDir()
    appRes.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def path = appRes.toPath().relativize(f.toPath()).toString().replaceFirst(/^navigation\//, 'xml/')
        def copy = new File(stagedAppRes, path)
        copy.parentFile.mkdirs()
        copy.bytes = f.bytes
    }
}
if (appRes.exists()) cmd += ['-S', stagedAppRes.path]
resDirs.each { cmd += ['-S', it.path] }
def extra = packages.findAll { it != 'uk.co.valroro.cvgnation' }
extra += (project.properties['r.packages'] ?: '').split(',').findAll { it }
if (extra) cmd += ['--extra-packages', extra.join(':')]
def assets = new File(project.basedir, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets.path]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)
// androidx.core's code reads ColorStateListItem_android_lStar, which aapt left out above: put android:lStar
// (0x0101055b, API 31) back into that styleable, after the other framework attrs, for the SDK the app runs on.
gen.eachFileRecurse { f ->
    if (f.name != 'R.java' || !f.text.contains('int[] ColorStateListItem = {')) return
    def text = f.text
    def array = (text =~ /int\[\] ColorStateListItem = \{\s*([^}]*)\}/)
    array.find()
    def ids = array.group(1).split(',')*.trim().findAll { it }
    def at = ids.count { it.startsWith('0x01') }
    ids.add(at, '0x0101055b')
    text = text.replace(array.group(0), "int[] ColorStateListItem = { ${ids.join(', ')} }")
    text = text.replaceAll(/(int ColorStateListItem_\w+ = )(\d+);/) { whole, head, index ->
        head + (index.toInteger() >= at ? index.toInteger() + 1 : index) + ';'
    }
    f.text = text.replace('int ColorStateListItem_android_alpha =',
        "int ColorStateListItem_android_lStar = ${at};\n        public static final int ColorStateListItem_android_alpha =")
}
if (graphs) gen.eachFileRecurse { f ->
    if (f.name != 'R.java') return
    def ids = graphs.collect { name ->
        def id = (f.text =~ /public static final class xml \{[^}]*?public static final int ${name}=(0x[0-9a-f]+);/)
        id.find() ? "        public static final int ${name}=${id.group(1)};" : null
    }.findAll { it }
    f.text = f.text.replaceFirst(/(public final class R \{\n)/, "\$1    public static final class navigation {\n${ids.join('\n')}\n    }\n")
}
project.addCompileSourceRoot(gen.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.path}
android_merged_resources=${appRes.path}
android_merged_assets=${assets.path}
android_resource_apk=${apk.path}
android_custom_package=uk.co.valroro.cvgnation
"""
