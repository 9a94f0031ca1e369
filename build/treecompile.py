"""What build/check-pending.py and build/integrate.py share: the build's class path, the tree's
sources, and kotlinc and javac run over them the way the build runs them."""
import glob, os, re, subprocess

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
KOTLIN = '1.9.24'
PIECE = re.compile(r'\.\d+\.(java|kt)$')
KOTLIN_ERROR = re.compile(r'^(?:e: )?(?:file://)?(\S+?\.kt):(\d+):\d+:? error: (.*)$', re.M)
JAVA_ERROR = re.compile(r'^(/\S+\.java):(\d+): error: (.*)$', re.M)


def java_errors(stderr):
    """javac's errors as (file, line, message), with the symbol and location lines that follow."""
    lines, errors = stderr.splitlines(), []
    for i, l in enumerate(lines):
        m = JAVA_ERROR.match(l)
        if m:
            more = [x.strip() for x in lines[i + 1:i + 5] if x.strip().startswith(('symbol:', 'location:'))]
            errors.append((m.group(1), int(m.group(2)), ' | '.join([m.group(3)] + more)))
    return errors


def classpath(out, reuse=False):
    """Runs the build's generate-sources in out/mvn (AAR classes, R) and returns the compile class
    path with the AAR classes; with reuse, an earlier one stands while pom.xml and the aapt step
    are unchanged."""
    mvn_dir = os.path.join(out, 'mvn')
    cp_file = os.path.join(out, 'cp-compile.txt')
    fresh = reuse and os.path.exists(cp_file) and os.path.isdir(os.path.join(mvn_dir, 'classes', 'androidx')) and all(
        os.path.getmtime(os.path.join(TOP, f)) <= os.path.getmtime(cp_file) for f in ('pom.xml', 'build/aapt.py'))
    if not fresh:
        subprocess.run(['mvn', '-q', '-B', '-Dbuild.dir=' + mvn_dir, 'generate-sources', 'dependency:build-classpath',
                        '-Dmdep.outputFile=' + cp_file, '-DincludeScope=compile'],
                       cwd=TOP, check=True, stdout=subprocess.DEVNULL)
    return open(cp_file).read().strip() + ':' + os.path.join(mvn_dir, 'classes'), mvn_dir


def sources(mvn_dir, pieces=False):
    """The Java and Kotlin files of src/main/java, stubs/ and src/pending/java (split pieces only
    with pieces), and the generated R sources."""
    files = []
    for root in ('src/main/java', 'stubs', 'src/pending/java'):
        for dp, _, fs in os.walk(os.path.join(TOP, root)):
            files += [os.path.join(dp, f) for f in fs if f.endswith(('.java', '.kt')) and (pieces or not PIECE.search(f))]
    gen = glob.glob(os.path.join(mvn_dir, 'generated-sources', 'r', '**', '*.java'), recursive=True)
    return files, gen


def kotlinc(kt, java, cp, dest, args_file):
    """kotlinc over kt, with the Java sources as its references, as the build's kotlin-maven-plugin
    runs it; returns (ok, output, [(file, line, message)])."""
    kc = '/tmp/kc/cp-%s.txt' % KOTLIN
    if not os.path.exists(kc):
        os.makedirs('/tmp/kc', exist_ok=True)
        open('/tmp/kc/pom.xml', 'w').write(
            '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>x</groupId>'
            '<artifactId>kc</artifactId><version>1</version><dependencies><dependency><groupId>org.jetbrains.kotlin</groupId>'
            '<artifactId>kotlin-compiler-embeddable</artifactId><version>%s</version></dependency></dependencies></project>' % KOTLIN)
        subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + kc],
                       cwd='/tmp/kc', check=True, stdout=subprocess.DEVNULL)
    parcelize = os.path.expanduser('~/.m2/repository/org/jetbrains/kotlin/kotlin-parcelize-compiler/%s/'
                                   'kotlin-parcelize-compiler-%s.jar' % (KOTLIN, KOTLIN))
    open(args_file, 'w').write('\n'.join(['-no-stdlib', '-no-reflect', '-jvm-target', '17', '-nowarn',
                                          '-Xnullability-annotations=@android.annotation:ignore', '-Xplugin=' + parcelize,
                                          '-d', dest, '-cp', cp] + kt + java))
    r = subprocess.run(['java', '-Xmx8g', '-cp', open(kc).read().strip(), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                        '@' + args_file], capture_output=True, text=True, cwd=TOP)
    output = r.stdout + r.stderr
    errors = [(os.path.join(TOP, m.group(1)), int(m.group(2)), m.group(3)) for m in KOTLIN_ERROR.finditer(output)]
    return r.returncode == 0, output, errors


def javac(java, cp, dest, args_file):
    """javac over java, every error reported (flow errors such as an unreported exception too,
    which javac otherwise leaves for a later run once other classes have errors); returns (ok,
    stderr)."""
    open(args_file, 'w').write('\n'.join(java))
    r = subprocess.run(['javac', '-J-Xmx8g', '-nowarn', '-Xmaxerrs', '1000000', '--should-stop=ifError=FLOW', '-proc:none', '-implicit:none', '-d', dest,
                        '-cp', cp, '@' + args_file], capture_output=True, text=True)
    return r.returncode == 0, r.stderr
