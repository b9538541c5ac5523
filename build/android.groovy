// The Android side of the Maven build (run by gmavenplus at generate-sources):
// 1. each AAR's classes.jar (and libs/*.jar) goes on the compile and test class paths;
// 2. src/main/java and src/test/java, less the files listed in <build.excluded>, are staged for kotlinc and javac;
// 3. Debian's aapt packages the app's and the libraries' resources with a merged manifest, writes the
//    libraries' R classes, and Robolectric is told where all of it is (test_config.properties).
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def base = project.basedir
def out = new File(project.build.directory)
def props = project.properties
def appPackage = 'com.priletec.app'
def applicationId = 'com.nearapp.pe'

// ---- 1. AARs
def aarDir = new File(out, 'aars')
def libraries = []   // [name, dir] of each unpacked AAR
def handler = new DefaultArtifactHandler('aar')
handler.extension = 'jar'
handler.language = 'java'
handler.addedToClasspath = true
def extraJars = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarDir, "${a.groupId}-${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        dir.mkdirs()
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().each { e ->
                if (e.directory) return
                def f = new File(dir, e.name)
                f.parentFile.mkdirs()
                f.withOutputStream { os -> os << zip.getInputStream(e) }
            }
        }
        patchResources(new File(dir, 'res'))
        stamp.text = ''
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {
        // a resources-only AAR: an empty jar keeps the class path valid
        new java.util.jar.JarOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    a.artifactHandler = handler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { extraJars << it }
    libraries << [a, dir]
}
// libs/*.jar inside AARs: their classes join the output directory
extraJars.each { jar ->
    def target = new File(project.build.outputDirectory)
    new ZipFile(jar).withCloseable { zip ->
        zip.entries().findAll { !it.directory && it.name.endsWith('.class') }.each { e ->
            def f = new File(target, e.name)
            if (!f.exists()) { f.parentFile.mkdirs(); f.withOutputStream { os -> os << zip.getInputStream(e) } }
        }
    }
}

// aapt v1 (Android 10) rejects <id name=".."/> and attributes newer than API 29: fix a library's copy
def patchResources(File res) {
    if (!res.exists()) return
    res.eachDir { d ->
        def m = d.name =~ /-v(\d+)/
        if (m.find() && (m.group(1) as int) > 29) { d.deleteDir(); return }
    }
    // aapt2-only <macro> values are inlined where they are referenced
    def macros = [:]
    res.eachFileRecurse { f ->
        if (f.name.endsWith('.xml')) (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { macros[it[1]] = it[2] }
    }
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.text
        def n = t.replaceAll(/\s*<macro name="[^"]+">[^<]*<\/macro>/, '')
                 .replaceAll(/@macro\/([A-Za-z0-9_.]+)/, { all, name -> macros[name] ?: all })
                 .replaceAll(/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
                 .replaceAll(/<font name="([^"]+)">([^<]*)<\/font>/, '<item type="font" name="$1">$2</item>')
                 .replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"\s*\/>/, '<attr name="$1"/>')
                 .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                 .replaceAll(/<id name="([^"]+)"\s*><\/id>/, '<item type="id" name="$1"/>')
                 .replaceAll(/"@id\//, f.parentFile.name.startsWith('layout') ? '"@+id/' : '"@id/')
                 .replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')
                 .replaceAll(/\s*<item name="android:lStar">[^<]*<\/item>/, '')
                 .replaceAll(/\s+android:lStar="[^"]*"/, '')
        if (n != t) f.text = n
    }
}

// ---- 2. staged sources
def excluded = ((props['build.excluded'] ?: '') + '\n' + (session.userProperties['build.excluded.extra'] ?: ''))
        .split(/[\n,]/)*.trim().findAll { it }
def stage = { File src, File staged, String prefix ->
    def wanted = [] as Set
    if (src.exists()) src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = src.toPath().relativize(f.toPath()).toString().replace('\\', '/')
        def key = prefix + rel
        if (excluded.any { it.endsWith('/') ? key.startsWith(it) : key == it }) return
        wanted << rel
        def t = new File(staged, rel)
        if (!t.exists() || t.lastModified() != f.lastModified() || t.length() != f.length()) {
            t.parentFile.mkdirs()
            t.bytes = f.bytes
            t.lastModified = f.lastModified()
        }
    }
    staged.mkdirs()
    staged.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = staged.toPath().relativize(f.toPath()).toString().replace('\\', '/')
        if (!(rel in wanted)) f.delete()
    }
}
stage(new File(base, 'src/main/java'), new File(out, 'staged-sources'), '')
stage(new File(base, 'src/test/java'), new File(out, 'staged-tests'), '')
// Dagger's pass over the component must see every change of the classes it reads: it always runs again
new File(out, 'staged-sources/com/priletec/app/NearApplication_HiltComponents.java').with { if (exists()) lastModified = System.currentTimeMillis() }

// ---- 3. resources
def manifestIn = new File(base, 'src/main/AndroidManifest.xml')
def resIn = new File(base, 'src/main/res')
def genR = new File(out, 'generated-sources/r')
def apk = new File(out, 'resources.ap_')
def merged = new File(out, 'AndroidManifest.xml')
def assets = new File(out, 'merged-assets')
assets.mkdirs()
if (manifestIn.exists()) {
    def appText = manifestIn.text
    def appPart = new StringBuilder()
    def permissions = new StringBuilder()
    def packages = [] as Set
    libraries.each { a, dir ->
        def mf = new File(dir, 'AndroidManifest.xml')
        if (!mf.exists()) return
        def t = mf.text.replaceAll(/(?s)<!--.*?-->/, '')
        def pkg = (t =~ /package="([^"]+)"/)
        if (pkg.find() && (new File(dir, 'R.txt').size() > 0)) packages << pkg.group(1)
        (t =~ /(?s)<uses-permission\b[^>]*?\/>/).each { permissions << '    ' << it << '\n' }
        def app = (t =~ /(?s)<application\b[^>]*?>(.*?)<\/application>/)
        if (app.find()) appPart << app.group(1) << '\n'
    }
    def existing = (appText =~ /uses-permission[^>]*android:name="([^"]+)"/).collect { it[1] } as Set
    def perms = permissions.toString().readLines().findAll { l ->
        def m = l =~ /android:name="([^"]+)"/
        !(m.find() && existing.contains(m.group(1)))
    }.unique().join('\n')
    def mergedText = appText
            .replaceFirst(/(?s)(<application\b.*?>)/, { all, tag -> tag + '\n' + appPart.toString().replace('$', '\\$') })
            .replaceFirst(/(?s)(<application\b)/, perms.replace('$', '\\$') + '\n    $1')
            .replace('${applicationId}', applicationId)
    // elements and attributes that aapt v1 (API 29) doesn't know
    mergedText = mergedText.replaceAll(/(?s)<queries>.*?<\/queries>/, '')
            .replaceAll(/(?s)<[a-z-]+\b[^>]*tools:node="remove"[^>]*\/>/, '')
            .replaceAll(/\s+android:(foregroundServiceType|requestLegacyExternalStorage|exported|directBootAware)="\$\{[^}]*\}"/, '')
            .replaceAll(/\s+android:dataExtractionRules="[^"]*"/, '')
    if (!mergedText.contains('xmlns:tools')) mergedText = mergedText.replaceFirst(/<manifest\b/, '<manifest xmlns:tools="http://schemas.android.com/tools"')
    if (!merged.exists() || merged.text != mergedText) merged.text = mergedText

    def newest = ([manifestIn, merged] + (resIn.exists() ? resIn.listFiles().collectMany { d -> d.listFiles() as List } : []))*.lastModified().max()
    if (!apk.exists() || apk.lastModified() < newest || !genR.exists()) {
        genR.deleteDir(); genR.mkdirs()
        def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                   '-M', merged.path, '-I', props['android.jar'], '-F', apk.path, '-J', genR.path,
                   '--custom-package', appPackage, '-A', assets.path]
        if (resIn.exists()) cmd += ['-S', resIn.path]
        libraries.each { a, dir -> def r = new File(dir, 'res'); if (r.exists()) cmd += ['-S', r.path] }
        def extra = packages.findAll { it != appPackage }
        if (extra) cmd += ['--extra-packages', extra.join(':')]
        def p = cmd.execute()
        def err = new StringBuffer()
        p.consumeProcessErrorStream(err)
        p.inputStream.text
        if (p.waitFor() != 0) {
            apk.delete()
            throw new RuntimeException('aapt failed:\n' + err.toString().readLines().take(60).join('\n'))
        }
        // the app's own R is the shipped src/main/java/com/priletec/app/R.java
        new File(genR, appPackage.replace('.', '/') + '/R.java').delete()
    }
}

def testConfig = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = """android_merged_manifest=${merged.path}
android_resource_apk=${apk.path}
android_merged_assets=${assets.path}
android_custom_package=${appPackage}
"""
