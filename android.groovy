// Android build helper run by gmavenplus in generate-sources (see pom.xml).
// 1. Resolves the Android libraries named in the pom properties android.deps / android.testDeps the way
//    Gradle would: Gradle module metadata (.module) first, POM otherwise; highest version wins;
//    android.force pins versions (group:*:version pins a group); KMP roots are followed to their -android/-jvm variant.
// 2. Puts them on Maven's class paths: AAR classes.jar (+ libs/*.jar) as system-scope dependencies,
//    plain jars as ordinary dependencies without transitives.
// 3. Links the resources of the app and of every AAR with aapt into target/resources.ap_, generates the
//    libraries' R.java files and writes Robolectric's com/android/tools/test_config.properties.
import groovy.json.JsonSlurper
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.model.Dependency
import org.apache.maven.model.Exclusion
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest

def repoSystem = session.container.lookup(RepositorySystem)
def fetch = { String g, String a, String v, String ext, String cls = '' ->
    try { repoSystem.resolveArtifact(session.repositorySession, new ArtifactRequest(
            new DefaultArtifact(g, a, cls, ext, v), project.remoteProjectRepositories, null)).artifact.file }
    catch (org.eclipse.aether.resolution.ArtifactResolutionException ignored) { null }
}
def words = { String key -> (project.properties[key] ?: '').trim().split(/\s+/).findAll() }
def plain = { String v -> v?.replaceAll(/[\[\]()]/, '')?.split(',')?.getAt(0)?.trim() }   // "[1.7.6]" -> 1.7.6
def force = words('android.force').collectEntries { def p = it.split(':'); [(p[0] + ':' + p[1]): p[2]] }
def onMavenPath = project.artifacts.findAll { it.artifactHandler.addedToClasspath }.collectEntries { [(it.groupId + ':' + it.artifactId): it.version] }
def skip = { String ga -> ga.startsWith('org.jetbrains.kotlin:') || onMavenPath.containsKey(ga) }   // Maven's own class path wins

// --- one node: its dependencies, constraints and file type -----------------------------------------
def nodes = [:]
def read = { String ga, String v ->
    nodes.computeIfAbsent("$ga:$v".toString()) {
        def (g, a) = ga.split(':')
        def n = [deps: [], cons: [], ext: null, cls: '']
        def mf = fetch(g, a, v, 'module')
        def variants = mf ? new JsonSlurper().parse(mf).variants.findAll {
            it.attributes?.'org.gradle.usage' in ['java-runtime', 'kotlin-runtime'] &&
                    it.attributes?.'org.gradle.category' == 'library' } : []
        def pf = { String p -> variants.find { it.attributes.'org.jetbrains.kotlin.platform.type' == p } }
        def variant = pf('androidJvm') ?: pf('jvm') ?: variants.find { !it.attributes.'org.jetbrains.kotlin.platform.type' }
        if (variant?.'available-at') {
            def at = variant.'available-at'
            n.deps << [ga: at.group + ':' + at.module, v: at.version, ex: []]
        } else if (variant) {
            def constrain = { List cs -> cs.each { c ->
                def cv = c.version?.strictly ?: c.version?.requires
                if (cv) n.cons << [ga: c.group + ':' + c.module, v: cv]
            } }
            variant.dependencies.each { d ->
                def dv = d.version?.strictly ?: d.version?.requires ?: d.version?.prefers
                if (d.attributes?.'org.gradle.category' in ['platform', 'enforced-platform']) {   // a BOM: its constraints align versions
                    def bom = dv ? fetch(d.group, d.module, dv, 'module') : null
                    if (bom) new JsonSlurper().parse(bom).variants.each { constrain(it.dependencyConstraints ?: []) }
                    else if (dv) repoSystem.readArtifactDescriptor(session.repositorySession, new ArtifactDescriptorRequest(
                            new DefaultArtifact(d.group, d.module, 'pom', dv), project.remoteProjectRepositories, null)).managedDependencies
                            .each { n.cons << [ga: it.artifact.groupId + ':' + it.artifact.artifactId, v: it.artifact.version] }
                } else if (dv) n.deps << [ga: d.group + ':' + d.module, v: dv, ex: d.excludes.collect { it.group + ':' + it.module }]
            }
            constrain(variant.dependencyConstraints ?: [])
            def f = variant.files?.find()?.url
            if (f) { n.ext = f.substring(f.lastIndexOf('.') + 1); def base = "$a-$v-"; n.cls = f.startsWith(base) ? f.substring(base.length(), f.lastIndexOf('.')) : '' }
        } else {   // no usable Gradle metadata: the POM
            def pom = fetch(g, a, v, 'pom')
            if (!pom) return n + [missing: true]   // may be a version that loses to a higher one later
            def packaging = (pom.text =~ /<packaging>\s*(\w+)\s*<\/packaging>/).with { it.find() ? it.group(1) : 'jar' }
            n.ext = packaging == 'pom' ? null : packaging == 'aar' ? 'aar' : 'jar'
            repoSystem.readArtifactDescriptor(session.repositorySession, new ArtifactDescriptorRequest(
                    new DefaultArtifact(g, a, 'pom', v), project.remoteProjectRepositories, null)).dependencies.each { d ->
                if (d.optional || !(d.scope in ['compile', 'runtime', ''])) return
                n.deps << [ga: d.artifact.groupId + ':' + d.artifact.artifactId, v: d.artifact.version,
                           ex: d.exclusions.collect { it.groupId + ':' + it.artifactId }]
            }
        }
        n
    }
}

// --- the graph: highest version wins, repeated until nothing changes ----------------------------------
// AARs that Maven itself resolved (e.g. androidx.test:monitor from robolectric) are roots too, as it cannot use them
def mavenAars = project.artifacts.findAll { it.type == 'aar' }
def roots = [main: words('android.deps') + mavenAars.findAll { it.scope in ['compile', 'runtime'] }.collect { "$it.groupId:$it.artifactId:$it.version" },
             test: words('android.testDeps') + mavenAars.findAll { !(it.scope in ['compile', 'runtime']) }.collect { "$it.groupId:$it.artifactId:$it.version" }]
def selected = [:], constraints = [:]
def want = { String ga, String v ->
    v = force[ga] ?: force[ga.split(':')[0] + ':*'] ?: plain(v)
    def old = selected[ga]
    if (old == null || new ComparableVersion(v) > new ComparableVersion(old)) { selected[ga] = v; return true }
    false
}
roots.values().flatten().each { def p = it.split(':'); want(p[0] + ':' + p[1], p[2]) }
def reached
for (boolean changed = true; changed;) {
    changed = false
    reached = [:]   // ga -> 'main' | 'test'
    roots.each { scope, list ->
        def stack = list.collect { def p = it.split(':'); [ga: p[0] + ':' + p[1], ex: [] as Set] }
        while (stack) {
            def item = stack.pop()
            if (reached.containsKey(item.ga) || skip(item.ga)) continue
            reached[item.ga] = scope
            if (constraints[item.ga]) changed |= want(item.ga, constraints[item.ga])
            def n = read(item.ga, selected[item.ga])
            n.cons.each { c -> if (!constraints[c.ga] || new ComparableVersion(plain(c.v)) > new ComparableVersion(constraints[c.ga])) constraints[c.ga] = plain(c.v) }
            n.deps.each { d ->
                if (d.ga in item.ex || item.ex.contains(d.ga.split(':')[0] + ':*')) return
                changed |= want(d.ga, d.v)
                stack << [ga: d.ga, ex: item.ex + d.ex]
            }
        }
    }
}

def missing = reached.keySet().findAll { read(it, selected[it]).missing }.collect { it + ':' + selected[it] }
if (missing) throw new IllegalStateException("not served: ${missing.join(', ')} (pin a served version in android.force)")

// --- class paths ------------------------------------------------------------------------------------
def target = new File(project.build.directory)
def aars = []   // [dir, package]
reached.each { ga, scope ->
    def (g, a) = ga.split(':'); def v = selected[ga]; def n = read(ga, v)
    if (!n.ext) return
    def file = fetch(g, a, v, n.ext, n.cls)
    if (!file) throw new IllegalStateException("no file for $ga:$v (${n.ext})")
    def dep = new Dependency(groupId: g, artifactId: a, version: v, scope: scope == 'main' ? 'compile' : 'test')
    dep.addExclusion(new Exclusion(groupId: '*', artifactId: '*'))
    if (n.ext == 'aar') {
        def dir = new File(target, "aars/$g/$a-$v")
        if (!dir.exists()) new java.util.zip.ZipFile(file).withCloseable { z ->
            z.entries().each { e ->
                def f = new File(dir, e.name)
                if (e.directory) f.mkdirs() else { f.parentFile.mkdirs(); f.withOutputStream { it << z.getInputStream(e) } }
            }
            // aapt 1 has no <id> tag (rewrite it), and API 29's framework-res has no android:lStar (API 31; drop it)
            if (new File(dir, 'res').isDirectory()) new File(dir, 'res').eachFileRecurse { f ->
                if (!f.name.endsWith('.xml')) return
                def t = f.text
                def u = t.replaceAll(/<id name=/, '<item type="id" name=').replaceAll(/(?m)^.*"android:lStar".*\n/, '').replaceAll(/\s+android:lStar="[^"]*"/, '')
                if (u != t) f.text = u
            }
        }
        def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
        jars.findAll { it.exists() }.each { jar ->
            def d = dep.clone(); d.scope = 'system'; d.systemPath = jar.path
            if (jar.name != 'classes.jar') d.classifier = jar.name - '.jar'
            project.dependencies << d
        }
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/)[0][1]
        aars << [dir: dir, pkg: pkg]
    } else if (n.ext == 'jar') {
        dep.classifier = n.cls ?: null
        project.dependencies << dep
    }
}
project.dependencyArtifacts = null   // makes Maven resolve the class paths again, with the added dependencies

// --- resources --------------------------------------------------------------------------------------
def gen = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources.ap_')
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
// The manifest: the app's plus the <activity> elements of the AARs (e.g. ComponentActivity of ui-test-manifest);
// Robolectric reads the binary copy in resources.ap_
def merged = new File(target, 'AndroidManifest.xml')
merged.text = manifest.text.replace('</application>', aars.collect { aar ->
    (new File(aar.dir, 'AndroidManifest.xml').text =~ /(?s)<activity\b[^>]*?\/>|<activity\b.*?<\/activity>/)
            .collect { it.replace('android:name=".', "android:name=\"${aar.pkg}.") } }.flatten().join('\n') + '\n</application>')
// public.xml: pins each string that strings.xml defines to the id written in the committed R.java
def rIds = (new File(project.basedir, 'src/main/java/' + project.properties['android.package'].replace('.', '/') + '/R.java').text
        .split("class string")[1] =~ /int (\w+) = (\d+);/).collect { [it[1], it[2] as long] }.collectEntries()
def pub = new File(target, 'public-res/values/public.xml')
pub.parentFile.mkdirs()
pub.text = '<resources>\n' + (new File(project.basedir, 'src/main/res/values/strings.xml').text =~ /<string name="(\w+)"/).collect {
    "<public type=\"string\" name=\"${it[1]}\" id=\"0x${Long.toHexString(rIds[it[1]])}\" />" }.join('\n') + '\n</resources>\n'
def resDirs = [new File(project.basedir, 'src/main/res'), pub.parentFile.parentFile] + aars*.dir.collect { new File(it, 'res') }.findAll { it.isDirectory() }
def packages = aars.findAll { new File(it.dir, 'R.txt').with { f -> f.exists() && f.size() > 0 } }*.pkg.unique()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', merged.path, '-I', project.properties['android.framework'],
           '-J', gen.path, '-F', apk.path, '--extra-packages', packages.join(':')] + resDirs.collectMany { ['-S', it.path] }
gen.mkdirs()
def proc = cmd.execute()
def out = new StringBuffer(); proc.consumeProcessOutput(out, out)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$out")
new File(gen, project.properties['android.package'].replace('.', '/') + '/R.java').delete()   // R.java of the app is committed
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(project.basedir, 'stubs/termux').path)   // stand-ins (README)
project.addTestCompileSourceRoot(new File(project.basedir, 'stubs/komari').path)
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_merged_manifest=${merged.path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=${project.properties['android.package']}\n"
