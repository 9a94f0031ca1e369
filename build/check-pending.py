#!/usr/bin/env python3
"""Checks files under src/pending against the rest of the tree, without touching the build.

Compiles src/main/java, stubs/, the generated R and every file under src/pending/java together
(the split pieces A.2.java ... left out unless --pieces), Kotlin first (kotlinc, with the Java
sources as its references), then Java (javac, with the Kotlin classes on its class path when
kotlinc got through). Prints the errors in the files under the given path prefixes (relative to
src/pending/java or src/main/java, e.g. `com/bn/nook/reader app/reader`), a count per file, and
the missing symbols most often named. With --no-kotlin, Java errors that name a class that is
declared in a Kotlin file are left out of the count.

  python3 build/check-pending.py [--out DIR] [--no-kotlin] [--pieces] [--all] PREFIX...
"""
import argparse, collections, glob, os, re, subprocess, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ap = argparse.ArgumentParser()
ap.add_argument('--out', default='/tmp/check-' + str(os.getpid()))
ap.add_argument('--no-kotlin', action='store_true')
ap.add_argument('--pieces', action='store_true')
ap.add_argument('--all', action='store_true', help='print every error line, not only the first 300')
ap.add_argument('prefixes', nargs='*')
a = ap.parse_args()
out = os.path.abspath(a.out)
os.makedirs(out, exist_ok=True)
mvn_dir = os.path.join(out, 'mvn')
cp_file = os.path.join(out, 'cp-compile.txt')
stale = lambda: any(os.path.getmtime(os.path.join(top, f)) > os.path.getmtime(cp_file) for f in ('pom.xml', 'build/aapt.py'))
if not os.path.exists(cp_file) or not os.path.isdir(os.path.join(mvn_dir, 'classes', 'androidx')) or stale():
    subprocess.run(['mvn', '-q', '-B', '-Dbuild.dir=' + mvn_dir, 'generate-sources',
                    'dependency:build-classpath', '-Dmdep.outputFile=' + cp_file, '-DincludeScope=compile'],
                   cwd=top, check=True, stdout=subprocess.DEVNULL)
cp = open(cp_file).read().strip() + ':' + os.path.join(mvn_dir, 'classes')
piece = re.compile(r'\.\d+\.(java|kt)$')

def sources(ext):
    res = []
    for root in ('src/main/java', 'stubs', 'src/pending/java'):
        for dp, _, fs in os.walk(os.path.join(top, root)):
            for f in fs:
                if f.endswith(ext) and (a.pieces or not piece.search(f)):
                    res.append(os.path.join(dp, f))
    if ext == '.java':
        res += glob.glob(os.path.join(mvn_dir, 'generated-sources', 'r', '**', '*.java'), recursive=True)
    return res

java, kt = sources('.java'), sources('.kt')
errors = []   # (file, line, text)
kt_out = os.path.join(out, 'kotlin-classes')
kotlin_ok = False
if kt and not a.no_kotlin:
    kc = '/tmp/kc/cp.txt'
    if not os.path.exists(kc):
        os.makedirs('/tmp/kc', exist_ok=True)
        open('/tmp/kc/pom.xml', 'w').write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>kc</artifactId><version>1</version><dependencies><dependency><groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-compiler-embeddable</artifactId><version>1.9.24</version></dependency></dependencies></project>')
        subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + kc], cwd='/tmp/kc', check=True, stdout=subprocess.DEVNULL)
    args = os.path.join(out, 'kotlin-args.txt')
    open(args, 'w').write('\n'.join(['-no-stdlib', '-no-reflect', '-jvm-target', '17', '-Xnullability-annotations=@android.annotation:ignore', '-Xplugin=' + os.path.expanduser('~/.m2/repository/org/jetbrains/kotlin/kotlin-parcelize-compiler/1.9.24/kotlin-parcelize-compiler-1.9.24.jar'), '-Xmulti-platform', '-nowarn',
                                     '-d', kt_out, '-cp', cp] + kt + java))
    r = subprocess.run(['java', '-Xmx6g', '-cp', open(kc).read().strip(), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '@' + args],
                       capture_output=True, text=True, cwd=top)
    kotlin_ok = r.returncode == 0
    for m in re.finditer(r'^(?:e: )?(?:file://)?(\S+?\.kt):(\d+):\d+:? error: (.*)$', r.stdout + r.stderr, re.M):
        errors.append((os.path.join(top, m.group(1)), int(m.group(2)), m.group(3)))
    if not kotlin_ok and not errors:
        sys.stderr.write((r.stdout + r.stderr)[-3000:])
kt_classes = set()
for f in kt:
    for m in re.finditer(r'^\s*(?:(?:public|internal|private|open|abstract|sealed|data|enum|inner|annotation|final)\s+)*(?:class|object|interface)\s+(\w+)', open(f, encoding='utf-8', errors='replace').read(), re.M):
        kt_classes.add(m.group(1))
args = os.path.join(out, 'javac-args.txt')
jcp = cp + (':' + kt_out if kotlin_ok else '')
open(args, 'w').write('\n'.join(java))
r = subprocess.run(['javac', '-J-Xmx6g', '-nowarn', '-Xmaxerrs', '1000000', '-proc:none', '-implicit:none', '-d', os.path.join(out, 'java-classes'),
                    '-cp', jcp, '@' + args], capture_output=True, text=True)
lines = r.stderr.splitlines()
for i, l in enumerate(lines):
    m = re.match(r'^(/\S+\.java):(\d+): error: (.*)$', l)
    if not m:
        continue
    text = m.group(3)
    for extra in lines[i + 1:i + 5]:
        if extra.strip().startswith(('symbol:', 'location:')):
            text += ' | ' + extra.strip()
    if not kotlin_ok:
        sym = re.search(r'symbol:\s+(?:class|variable) (\w+)', text)
        if sym and sym.group(1) in kt_classes:
            continue
    errors.append((m.group(1), int(m.group(2)), text))

def rel(f):
    for root in ('src/pending/java/', 'src/main/java/', 'stubs/'):
        p = os.path.join(top, root)
        if f.startswith(p):
            return root, f[len(p):]
    return '', f
sel = [(f, n, t) for f, n, t in errors if not a.prefixes or any(rel(f)[1].startswith(p) for p in a.prefixes)]
per = collections.Counter(f for f, _, _ in sel)
syms = collections.Counter()
for f, n, t in sel:
    m = re.search(r'symbol:\s+(\w+ [\w.<>]+)', t) or re.search(r'package ([\w.]+) does not exist', t)
    if m:
        syms[m.group(1)] += 1
for f, n, t in (sel if a.all else sel[:300]):
    print('%s%s:%d: %s' % (rel(f)[0], rel(f)[1], n, t))
print('\n== errors per file ==')
for f, c in per.most_common():
    print('%5d %s%s' % ((c,) + rel(f)))
print('\n== missing symbols most named ==')
for s, c in syms.most_common(60):
    print('%5d %s' % (c, s))
print('\nkotlin compiled: %s; errors selected: %d in %d files; all errors: %d in %d files'
      % (kotlin_ok if kt and not a.no_kotlin else 'skipped', len(sel), len(per), len(errors), len(set(f for f, _, _ in errors))))
