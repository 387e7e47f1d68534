// The Android part of the build, run by gmavenplus at generate-sources. Maven puts no AAR on a class
// path and can't mediate the Android libraries' graph, so this script resolves the graph itself
// (the highest version of each library, as AAR else jar), unpacks the AARs, links all res/ with
// Debian's aapt into R classes and the resources apk that Robolectric loads, and puts the jars, R
// and stubs/ on the class paths.
import groovy.io.FileType
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.resolution.ArtifactRequest

def coordinates = { String text -> new org.eclipse.aether.artifact.DefaultArtifact(text) }
def target = new File(project.build.directory)
def system = session.container.lookup(RepositorySystem)
def repositorySession = new DefaultRepositorySystemSession(session.repositorySession)
repositorySession.dependencyGraphTransformer = null
def repositories = project.remoteProjectRepositories

def roots = project.properties['android.libraries'].split(',').collect { new Dependency(coordinates(it.trim()), 'compile') }
def highest = new LinkedHashMap<String, String>()
def visited = Collections.newSetFromMap(new IdentityHashMap())
def walk
walk = { node ->
    if (!visited.add(node)) return
    node.children.each { child ->
        def key = child.artifact.groupId + ':' + child.artifact.artifactId
        if (highest[key] == null || new ComparableVersion(child.artifact.version) > new ComparableVersion(highest[key])) highest[key] = child.artifact.version
        walk(child)
    }
}
walk(system.collectDependencies(repositorySession, new CollectRequest(roots, null, repositories)).root)

def unzip = { File zip, File dir ->
    new java.util.zip.ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dir, e.name)
            if (e.directory) out.mkdirs() else { out.parentFile.mkdirs(); out.bytes = z.getInputStream(e).bytes }
        }
    }
}

// aapt 1 reads only part of what newer AARs hold in res/: these rewrites say the same in its terms.
def rewriteRes = { File res ->
    def macros = [:]
    res.eachFileRecurse(FileType.FILES) { f ->
        if (f.parentFile.name.startsWith('values')) (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { macros[it[1]] = it[2] }
    }
    res.eachFileRecurse(FileType.FILES) { f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.text
        if (f.parentFile.name.startsWith('values')) {
            text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    .replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
                    .replaceAll(/<attr format="[^"]*" name="android:/, '<attr name="android:')
                    .replaceAll(/<macro name="[^"]+">[^<]*<\/macro>/, '')
                    .replaceAll(/<dimen name="([^"]+)">([^<]*%)<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
        } else {
            text = text.replace('"@id/', '"@+id/')
        }
        while (text.contains('@macro/')) text = text.replaceAll(/@macro\/([\w.]+)/) { all, name -> macros[name] }
        f.text = text
    }
}

def jars = [], testJars = [], resDirs = [], libraryRs = [:]
def unpackAar = { File aar, String name ->
    def dir = new File(target, 'aar/' + name)
    def fresh = !dir.exists()
    if (fresh) unzip(aar, dir)
    def found = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: [])
    def res = new File(dir, 'res')
    if (res.list()) {
        if (fresh) rewriteRes(res)
        resDirs << res
    }
    def symbols = new File(dir, 'R.txt')
    if (symbols.length() > 0) libraryRs[(new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]] = symbols
    found.findAll { it.exists() }
}
highest.each { key, version ->
    def file = ['aar', 'jar'].findResult { type ->
        try {
            system.resolveArtifact(repositorySession, new ArtifactRequest(coordinates("$key:$type:$version"), repositories, null)).artifact.file
        } catch (Exception ignored) { null }
    }
    if (file == null) return
    jars.addAll(file.name.endsWith('.aar') ? unpackAar(file, key.replace(':', '-')) : [file])
}
project.artifacts.findAll { it.type == 'aar' }.each { testJars.addAll(unpackAar(it.file, it.artifactId)) }

// Framework symbols newer than Debian's framework-res (API 29), at their ids in android-all, in a
// second framework package that aapt includes beside it.
def aapt = { List args ->
    def process = (['aapt'] + args*.toString()).execute()
    def out = new StringBuilder(), err = new StringBuilder()
    process.waitForProcessOutput(out, err)
    if (process.exitValue() != 0) throw new IllegalStateException('aapt failed:\n' + err)
    out.toString()
}
def framework = project.properties['android.framework']
def androidAll = project.artifacts.find { it.artifactId == 'android-all' }.file
def known = (aapt(['dump', 'resources', framework]) =~ /resource 0x(\w{8}) \S+: flags=0x4/).collect { Integer.parseUnsignedInt(it[1], 16) } as Set
def loader = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null)
def forms = [attr: '<attr name="%s"/>', color: '<color name="%s">#0000</color>', dimen: '<dimen name="%s">0dp</dimen>',
             id: '<item type="id" name="%s"/>', drawable: '<drawable name="%s">#0000</drawable>',
             string: '<string name="%s"/>', integer: '<integer name="%s">0</integer>']
def extra = new File(target, 'framework-extra')
def values = new StringBuilder('<resources>\n')
forms.each { type, form ->
    loader.loadClass('android.R$' + type).declaredFields.findAll { it.type == int.class }.each { field ->
        int id = field.getInt(null)
        if (known.contains(id) || (id >>> 16) == 0x01b7) return  // 0x01b7: staged, not yet public
        values << String.format(form, field.name) << String.format('<public type="%s" name="%s" id="0x%08x"/>\n', type, field.name, id)
    }
}
new File(extra, 'res/values').mkdirs()
new File(extra, 'res/values/public.xml').text = values.append('</resources>\n').toString()
new File(extra, 'AndroidManifest.xml').text = '<manifest package="android"/>\n'
aapt(['package', '-f', '-x', '-M', "$extra/AndroidManifest.xml", '-S', "$extra/res", '-F', "$extra/framework-extra.apk"])

def rSources = new File(target, 'generated-sources/r')
rSources.mkdirs()
// Linked with the example app's manifest (the library's permissions and its host), as Robolectric
// reads the manifest inside the resources apk.
def manifest = "$project.basedir/src/test/AndroidManifest.xml"
def linkArgs = ['package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
                '-I', framework, '-I', "$extra/framework-extra.apk", '-J', rSources, '-F', "$target/resources.ap_",
                '--output-text-symbols', target, '-S', "$project.basedir/src/main/res"]
resDirs.each { linkArgs += ['-S', it] }
aapt(linkArgs)

// Each library's R holds its own symbols with the ids of the whole linked table.
def linked = [:]
new File(target, 'R.txt').eachLine { linked[it.split(' ')[1..2].join(' ')] = it }
libraryRs.each { String pkg, File symbols ->
    def byType = new TreeMap<String, List<String>>()
    symbols.eachLine { line ->
        def parts = line.split(' ', 4)
        def entry = linked[parts[1] + ' ' + parts[2]]
        if (entry == null) return
        def value = entry.split(' ', 4)[3]
        byType.computeIfAbsent(parts[1]) { [] } << "public static final ${parts[0]} ${parts[2]} = $value;"
    }
    def source = new StringBuilder("package $pkg;\n\npublic final class R {\n")
    byType.each { type, lines -> source << "public static final class $type {\n" << lines.join('\n') << '\n}\n' }
    def file = new File(rSources, pkg.replace('.', '/') + '/R.java')
    file.parentFile.mkdirs()
    file.text = source.append('}\n').toString()
}

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=$target/resources.ap_\nandroid_merged_manifest=$manifest\n" +
        "android_custom_package=io.talviren.android.ocr\n"

def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
def added = []
[provided: jars, test: testJars].each { scope, files ->
    files.eachWithIndex { File file, int i ->
        def artifact = new DefaultArtifact('android.unpacked', "$scope-$i-$file.name", '1', scope, 'jar', null, handler)
        artifact.file = file
        added << artifact
    }
}
project.resolvedArtifacts = new LinkedHashSet(project.artifacts + added)
project.addCompileSourceRoot(rSources.path)
project.addCompileSourceRoot("$project.basedir/stubs/mlkit")
project.addTestCompileSourceRoot("$project.basedir/stubs/camera")
project.addTestCompileSourceRoot("$project.basedir/stubs/server")
