#!/usr/bin/env python3
"""Finds which files under src/pending can enter the build now: compiles src/main/java, stubs/,
the generated R and src/pending/java together (Kotlin with kotlinc, then Java with javac), drops
every file with an error of its own, and repeats until both compile clean. Prints the pending
files that are left (they compile with the build), and with --move moves them back with `git mv`.
Files of src/main/java that fail are reported, never moved.

  python3 build/integrate.py [--out DIR] [--move]
"""
import argparse, os, re, subprocess, sys
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ap = argparse.ArgumentParser()
ap.add_argument('--out', default='/tmp/integrate')
ap.add_argument('--move', action='store_true')
a = ap.parse_args()
out = os.path.abspath(a.out)
os.makedirs(out, exist_ok=True)
mvn_dir = os.path.join(out, 'mvn')
cp_file = os.path.join(out, 'cp-compile.txt')
subprocess.run(['mvn', '-q', '-B', '-Dbuild.dir=' + mvn_dir, 'generate-sources', 'dependency:build-classpath',
                '-Dmdep.outputFile=' + cp_file, '-DincludeScope=compile'], cwd=top, check=True, stdout=subprocess.DEVNULL)
cp = open(cp_file).read().strip() + ':' + os.path.join(mvn_dir, 'classes')
piece = re.compile(r'\.\d+\.(java|kt)$')
files = []
for root in ('src/main/java', 'stubs', 'src/pending/java'):
    for dp, _, fs in os.walk(os.path.join(top, root)):
        files += [os.path.join(dp, f) for f in fs if f.endswith(('.java', '.kt')) and not piece.search(f)]
gen = [os.path.join(dp, f) for dp, _, fs in os.walk(os.path.join(mvn_dir, 'generated-sources', 'r')) for f in fs if f.endswith('.java')]
kc = '/tmp/kc/cp.txt'
if not os.path.exists(kc):
    os.makedirs('/tmp/kc', exist_ok=True)
    open('/tmp/kc/pom.xml', 'w').write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>kc</artifactId><version>1</version><dependencies><dependency><groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-compiler-embeddable</artifactId><version>1.9.24</version></dependency></dependencies></project>')
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + kc], cwd='/tmp/kc', check=True, stdout=subprocess.DEVNULL)
kt_out, java_out = os.path.join(out, 'kotlin-classes'), os.path.join(out, 'java-classes')
alive = set(files)
dropped_main = []

def drop(bad, why):
    for f in bad:
        alive.discard(f)
        if '/src/main/java/' in f or '/stubs/' in f:
            dropped_main.append(f)
    print('%s: dropped %d, %d left' % (why, len(bad), len(alive)), flush=True)

while True:
    changed = False
    alive = {f for f in alive if os.path.exists(f)}
    while True:
        alive = {f for f in alive if os.path.exists(f)}
        kt = sorted(f for f in alive if f.endswith('.kt'))
        java = sorted(f for f in alive if f.endswith('.java')) + gen
        if not kt:
            break
        subprocess.run(['rm', '-rf', kt_out])
        open(os.path.join(out, 'kotlin-args.txt'), 'w').write('\n'.join(
            ['-no-stdlib', '-no-reflect', '-jvm-target', '17', '-Xnullability-annotations=@android.annotation:ignore', '-Xplugin=' + os.path.expanduser('~/.m2/repository/org/jetbrains/kotlin/kotlin-parcelize-compiler/1.9.24/kotlin-parcelize-compiler-1.9.24.jar'), '-nowarn', '-d', kt_out, '-cp', cp] + kt + java))
        r = subprocess.run(['java', '-Xmx8g', '-cp', open(kc).read().strip(), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                            '@' + os.path.join(out, 'kotlin-args.txt')], capture_output=True, text=True, cwd=top)
        bad = {os.path.join(top, m.group(1)) if not m.group(1).startswith('/') else m.group(1)
               for m in re.finditer(r'^(?:e: )?(?:file://)?(\S+?\.kt):\d+:\d+:? error: ', r.stdout + r.stderr, re.M)}
        if r.returncode == 0:
            break
        if not bad:
            sys.exit('kotlinc failed without file errors:\n' + (r.stdout + r.stderr)[-3000:])
        drop(bad, 'kotlin'); changed = True
    alive = {f for f in alive if os.path.exists(f)}
    java = sorted(f for f in alive if f.endswith('.java')) + gen
    subprocess.run(['rm', '-rf', java_out])
    open(os.path.join(out, 'javac-args.txt'), 'w').write('\n'.join(java))
    r = subprocess.run(['javac', '-J-Xmx8g', '-nowarn', '-Xmaxerrs', '1000000', '-proc:none', '-implicit:none', '-d', java_out,
                        '-cp', cp + ':' + kt_out, '@' + os.path.join(out, 'javac-args.txt')], capture_output=True, text=True)
    bad = {m.group(1) for m in re.finditer(r'^(/\S+\.java):\d+: error', r.stderr, re.M)}
    if r.returncode and not bad:
        sys.exit('javac failed without file errors:\n' + r.stderr[-3000:])
    if bad:
        drop(bad, 'java'); changed = True
    if not changed:
        break
pend = sorted(f for f in alive if '/src/pending/java/' in f)
print('\n'.join('ready: ' + os.path.relpath(f, top) for f in pend))
for f in dropped_main:
    print('FAILS IN THE BUILD: ' + os.path.relpath(f, top))
print('%d pending files ready; %d files of the build fail' % (len(pend), len(dropped_main)))
if a.move and not dropped_main:
    for f in pend:
        dest = f.replace('/src/pending/java/', '/src/main/java/')
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        subprocess.run(['git', 'mv', f, dest], cwd=top, check=True)
