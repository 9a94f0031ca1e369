#!/usr/bin/env python3
"""Build step: unpacks each AAR's classes into target/classes, links the app's and the AARs'
resources and the assets (src/main/assets, stubs/assets) with Debian's aapt2 into
target/resources.ap_, writes R for the manifest package,
the packages listed in build/r-packages.txt and each AAR's package, and the test_config.properties
that Robolectric reads."""
import glob, os, re, shutil, subprocess, sys, zipfile

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(top, 'target')
classes = os.path.join(target, 'classes')
work = os.path.join(target, 'aapt')
gen = os.path.join(target, 'generated-sources', 'r')
framework = '/usr/share/android-framework-res/framework-res.apk'
manifest = os.path.join(top, 'src', 'main', 'AndroidManifest.xml')

def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)

def package_of(xml):
    m = re.search(r'\bpackage\s*=\s*"([^"]+)"', xml)
    return m.group(1) if m else None

shutil.rmtree(work, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(work); os.makedirs(gen); os.makedirs(classes, exist_ok=True)

extra, overlays = [], []
for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for jar in [n for n in names if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]:
            path = os.path.join(work, name + '-' + os.path.basename(jar))
            with open(path, 'wb') as f:
                f.write(z.read(jar))
            with zipfile.ZipFile(path) as cj:
                for n in cj.namelist():
                    if n.endswith('.class') or not n.endswith('/'):
                        if n.startswith('META-INF/') and not n.endswith('.kotlin_module'):
                            continue
                        cj.extract(n, classes)
        pkg = package_of(z.read('AndroidManifest.xml').decode('utf-8', 'replace'))
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        if res:
            d = os.path.join(work, 'res-' + name)
            for n in res:
                z.extract(n, d)
            out = os.path.join(work, name + '.zip')
            run('aapt2', 'compile', '--dir', os.path.join(d, 'res'), '-o', out)
            overlays += ['-R', out]
        if pkg and res and pkg not in extra:
            extra.append(pkg)

with open(os.path.join(top, 'build', 'r-packages.txt')) as f:
    extra += [l.strip() for l in f if l.strip() and not l.startswith('#')]

app_pkg = package_of(open(manifest, encoding='utf-8').read())
app_zip = os.path.join(work, 'app.zip')
app_res = os.path.join(top, 'src', 'main', 'res')
inputs = []
if os.path.isdir(app_res) and any(os.scandir(app_res)):
    run('aapt2', 'compile', '--dir', app_res, '-o', app_zip)
    inputs = [app_zip]
# the app's assets, and the stand-ins' (stubs/assets) beside them
assets = [a for a in (os.path.join(top, 'src', 'main', 'assets'), os.path.join(top, 'stubs', 'assets'))
          if os.path.isdir(a)]
apk = os.path.join(target, 'resources.ap_')
run('aapt2', 'link', '-o', apk, '-I', framework, '--manifest', manifest, '--java', gen,
    '--auto-add-overlay', '--no-version-vectors', *[x for a in assets for x in ('-A', a)],
    '--extra-packages', ':'.join(p for p in extra if p != app_pkg), *inputs, *overlays)

props = os.path.join(target, 'generated-test-resources', 'com', 'android', 'tools')
os.makedirs(props, exist_ok=True)
with open(os.path.join(props, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
            % (manifest, apk, app_pkg))
